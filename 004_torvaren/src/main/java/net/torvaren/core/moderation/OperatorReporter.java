/*
 * Tells the proxy, a second after each join, whether the player holds operator rights on this
 * server.
 */
package net.torvaren.core.moderation;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.torvaren.core.TorvarenCorePlugin;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

@Singleton
public final class OperatorReporter implements Listener {
  /**
   * 20 ticks, which is one second at the normal tick rate.
   */
  private static final long DELAY_TICKS = 20L;
  private final TorvarenCorePlugin plugin;
  private final ModerationChannel channel;

  @Inject
  public OperatorReporter(TorvarenCorePlugin plugin, ModerationChannel channel) {
    this.plugin = plugin;
    this.channel = channel;
  }

  @EventHandler
  public void onJoin(PlayerJoinEvent event) {
    // The player is captured so the delayed task can check him.
    Player player = event.getPlayer();
    plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
      // The report is skipped if the player left during the delay.
      if (player.isOnline()) {
        channel.sendOperator(player);
      }
    }, DELAY_TICKS);
  }
}
