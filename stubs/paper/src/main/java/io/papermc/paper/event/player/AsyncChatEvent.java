// Stand-in for Paper's io.papermc.paper.event.player.AsyncChatEvent (fired off the main thread).
package io.papermc.paper.event.player;

import java.util.Set;

import io.papermc.paper.chat.ChatRenderer;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerEvent;

public final class AsyncChatEvent extends PlayerEvent implements Cancellable {
    private final Set<Audience> viewers;
    private ChatRenderer renderer;
    private Component message;
    private boolean cancelled;

    public AsyncChatEvent(boolean async, Player player, Set<Audience> viewers, ChatRenderer renderer, Component message) {
        super(player, async);
        this.viewers = viewers;
        this.renderer = renderer;
        this.message = message;
    }

    public Set<Audience> viewers() { return viewers; }
    /**
     * Null is stored; Paper's renderer and message setters reject null.
     */
    public void renderer(ChatRenderer renderer) { this.renderer = renderer; }
    public ChatRenderer renderer() { return renderer; }
    public Component message() { return message; }
    public void message(Component message) { this.message = message; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
