/*
 * Hands joins, quits and world changes to the NickManager.
 */
package net.torvaren.core.nick;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

@Singleton
public final class NickListener implements Listener {

    private final NickManager nicks;

    @Inject
    public NickListener(NickManager nicks) {
        this.nicks = nicks;
    }

    /**
     * LOW runs before the NORMAL and higher handlers, so the nick is applied before most other
     * join handlers read the player.
     */
    @EventHandler(priority = EventPriority.LOW)
    public void onJoin(PlayerJoinEvent event) {
        nicks.join(event.getPlayer());
    }

    /**
     * MONITOR runs last, so other quit handlers still see the nick before it is cleared and saved.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        nicks.quit(event.getPlayer());
    }

    @EventHandler
    public void onWorldChange(PlayerChangedWorldEvent event) {
        // Applies the world rules right away instead of waiting for the next timer run.
        nicks.refresh(event.getPlayer());
    }
}
