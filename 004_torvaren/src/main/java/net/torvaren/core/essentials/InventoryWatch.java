/*
 * While a player looks into another player's inventory or ender chest without .modify, his clicks
 * are cancelled, until he closes the view or leaves.
 */
package net.torvaren.core.essentials;

import com.google.inject.Singleton;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerQuitEvent;

@Singleton
public final class InventoryWatch implements Listener {
  /**
   * UUIDs of the viewers whose clicks are cancelled. It is a concurrent key set, and the event
   * handlers read it on every click.
   */
  private final Set<UUID> viewOnly = ConcurrentHashMap.newKeySet();

  /**
   * With modify, the viewer is removed, so a view-only mark left from an earlier view does not
   * carry over. Without modify he is added, and adding him twice changes nothing.
   */
  public void watch(Player viewer, boolean modify) {
    if (modify) {
      viewOnly.remove(viewer.getUniqueId());
    } else {
      viewOnly.add(viewer.getUniqueId());
    }
  }

  /**
   * Already cancelled clicks are skipped. Any click by a marked player is cancelled, whether in
   * the viewed inventory or in his own.
   */
  @EventHandler(ignoreCancelled = true)
  public void onClick(InventoryClickEvent event) {
    if (viewOnly.contains(event.getWhoClicked().getUniqueId())) {
      event.setCancelled(true);
    }
  }


  /**
   * Closing any inventory clears the mark, which is why it is set after the view opens.
   */
  @EventHandler
  public void onClose(InventoryCloseEvent event) {
    viewOnly.remove(event.getPlayer().getUniqueId());
  }

  @EventHandler
  public void onQuit(PlayerQuitEvent event) {
    // Clearing on quit means a player who leaves with the view open is not still marked when he
    // rejoins.
    viewOnly.remove(event.getPlayer().getUniqueId());
  }
}
