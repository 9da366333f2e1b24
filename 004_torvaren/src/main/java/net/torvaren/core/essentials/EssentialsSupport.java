/*
 * What the essentials commands share: permission checks with the .others rule, localised replies
 * and the visibility rule (vanished players are never listed, completed or targeted by a player
 * who cannot see them).
 */
package net.torvaren.core.essentials;

import static net.kyori.adventure.text.minimessage.tag.resolver.Placeholder.unparsed;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;
import java.util.Locale;

import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.torvaren.api.player.PlayerService;
import net.torvaren.core.TorvarenCorePlugin;
import net.torvaren.core.admin.Replies;
import net.torvaren.core.vanish.PaperVanishService;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@Singleton
public final class EssentialsSupport {
  final TorvarenCorePlugin plugin;
  private final Replies replies;
  private final PaperVanishService vanish;

  @Inject
  public EssentialsSupport(TorvarenCorePlugin plugin, Replies replies, PaperVanishService vanish) {
    this.plugin = plugin;
    this.replies = replies;
    this.vanish = vanish;
  }

  void reply(CommandSender sender, String key, TagResolver... resolvers) {
    replies.send(sender, key, resolvers);
  }

  boolean allowed(CommandSender sender, EssentialsFeature feature) {
    return replies.permitted(sender, feature.permission());
  }

  Player self(CommandSender sender) {
    return replies.player(sender);
  }

  /**
   * Without an argument at index the sender himself is the target, and a console sender gets
   * players-only and null.
   */
  Player target(CommandSender sender, String[] args, int index, EssentialsFeature feature) {
    if (args.length <= index) {
      return self(sender);
    }
    // A hidden player is reported as not found, exactly like an offline one.
    Player target = find(sender, args[index]);
    if (target == null) {
      reply(sender, "general.player-not-found", unparsed("player", args[index]));
      return null;
    }
    // Naming oneself needs no extra permission; anyone else needs the feature permission plus
    // .others, such as torvaren.essentials.fly.others, and permitted has already replied on
    // refusal.
    return target == sender || replies.permitted(sender, feature.permission() + ".others") ? target : null;
  }

  Player find(CommandSender viewer, String name) {
    Player player = plugin.getServer().getPlayerExact(name);
    // Null both when nobody online has the exact name and when the viewer may not see him.
    return player != null && visible(viewer, player) ? player : null;
  }

  boolean visible(CommandSender viewer, Player target) {
    // The console sees everyone and a player always sees himself; otherwise canSee must hold and,
    // since && binds tighter than ||, the target must also be unvanished or the viewer must hold
    // the see-vanished permission.
    return !(viewer instanceof Player player) || player.equals(target) || player.canSee(target)
        && (!vanish.isVanished(target.getUniqueId()) || player.hasPermission(PlayerService.SEE_VANISHED_PERMISSION));
  }

  List<String> complete(CommandSender viewer, String[] args, int index) {
    // Completes only while the argument at index is the one being typed; with index 0 that means
    // exactly one argument.
    if (args.length != index + 1) {
      return List.of();
    }
    String prefix = args[index].toLowerCase(Locale.ROOT);
    // Matches by case-insensitive prefix among visible online players and returns the names
    // sorted.
    return plugin.getServer().getOnlinePlayers().stream().filter(player -> visible(viewer, player))
        .map(Player::getName).filter(name -> name.toLowerCase(Locale.ROOT).startsWith(prefix)).sorted().toList();
  }

  static TagResolver player(Player player) {
    return unparsed("player", player.getName());
  }
}
