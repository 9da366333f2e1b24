/*
 * The chat module's listener: every chat line is rendered by ChatDecorations.
 */
package net.torvaren.core.chat;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import io.papermc.paper.event.player.AsyncChatEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/** Applies the chat format. */
@Singleton
public final class AsyncChatListener implements Listener {

    private final ChatDecorations decorations;

    @Inject
    public AsyncChatListener(ChatDecorations decorations) {
        this.decorations = decorations;
    }

    @EventHandler(ignoreCancelled = true)
    public void onChat(AsyncChatEvent event) {
        event.renderer((source, name, message, viewer) -> decorations.render(source, message, source.equals(viewer)));
    }
}
