/*
 * Who turned flying on with /fly, so unvanish leaves their flight alone; forgotten on quit.
 */
package net.torvaren.core.essentials;

import com.google.inject.Singleton;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

@Singleton
public final class FlightGrants implements Listener {
  /**
   * A concurrent set, so reading and changing it from several threads does not need extra locking.
   */
  private final Set<UUID> granted = ConcurrentHashMap.newKeySet();

  /**
   * true adds and false removes; repeating either call changes nothing.
   */
  public void set(UUID player, boolean flying) {
    if (flying) {
      granted.add(player);
    } else {
      granted.remove(player);
    }
  }

  public boolean granted(UUID player) {
    return granted.contains(player);
  }

  @EventHandler
  public void onQuit(PlayerQuitEvent event) {
    // Dropped on quit, so a player rejoins without a recorded grant.
    granted.remove(event.getPlayer().getUniqueId());
  }
}
