/*
 * Enforces the mutes the proxy sends over the moderation channel: a muted player's chat message is
 * cancelled and he is told why, until when and where to appeal.
 */
package net.torvaren.core.moderation;

import static net.kyori.adventure.text.minimessage.tag.resolver.Placeholder.unparsed;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.torvaren.core.admin.Replies;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

@Singleton
public final class MuteListener implements Listener {
  private final ModerationChannel channel;
  private final Replies replies;

  @Inject
  public MuteListener(ModerationChannel channel, Replies replies) {
    this.channel = channel;
    this.replies = replies;
  }

  /**
   * LOWEST runs this before the other chat listeners at higher priorities. Messages that are
   * already cancelled are skipped.
   */
  @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
  public void onChat(AsyncChatEvent event) {
    // A null mute means the player may chat. The lookup is made for every message.
    ModerationChannel.Mute mute = channel.mute(event.getPlayer().getUniqueId());
    if (mute == null) {
      return;
    }
    event.setCancelled(true);
    // An until value of zero or less marks a permanent mute, which gets its own message key. The
    // remaining time is still passed either way.
    replies.send(event.getPlayer(), mute.until() <= 0 ? "moderation.muted-permanent" : "moderation.muted",
        unparsed("reason", mute.reason()), unparsed("id", mute.id()), unparsed("appeal", mute.appeal()),
        unparsed("remaining", remaining(mute.until() - System.currentTimeMillis())));
  }

  /**
   * Minutes are rounded up, with at least one, and the largest whole unit is shown. 90,000 ms
   * gives 2 minutes, "2m"; 90 minutes gives "1h"; 3,000 minutes gives "2d"; a negative span gives
   * "1m".
   */
  static String remaining(long millis) {
    long minutes = Math.max(1, (millis + 59_999) / 60_000);
    return minutes >= 1440 ? minutes / 1440 + "d" : minutes >= 60 ? minutes / 60 + "h" : minutes + "m";
  }
}
