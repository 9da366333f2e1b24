/*
 * /tpall brings every player the sender can see and who is not vanished; /tphere <player> one.
 */
package net.torvaren.core.essentials;

import static net.kyori.adventure.text.minimessage.tag.resolver.Placeholder.unparsed;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;

import net.torvaren.core.vanish.PaperVanishService;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@Singleton
public final class TeleportCommand extends EssentialsCommand {
  private final PaperVanishService vanish;

  @Inject
  public TeleportCommand(EssentialsSupport support, PaperVanishService vanish) {
    super(support);
    this.vanish = vanish;
  }

  @Override
  void run(CommandSender sender, EssentialsFeature feature, String name, String[] args) {
    // A sender who is not a player stops here for both /tpall and /tphere.
    Player self = support.self(sender);
    if (self == null) {
      return;
    }
    if (feature == EssentialsFeature.TPALL) {
      int count = 0;
      // Teleports run over a copy of the online players taken beforehand. The sender, players he
      // cannot see and vanished players are skipped. The count is how many teleports were
      // requested.
      for (Player player : List.copyOf(support.plugin.getServer().getOnlinePlayers())) {
        if (player != self && support.visible(self, player) && !vanish.isVanished(player.getUniqueId())) {
          player.teleport(self);
          count++;
        }
      }
      support.reply(self, "essentials.tpall", unparsed("count", String.valueOf(count)));
    } else if (args.length != 1) {
      support.reply(self, "essentials.usage", unparsed("usage", "/tphere <player>"));
    } else {
      // The name is resolved for the sender. Unlike /tpall, no vanish check is made here.
      Player target = support.find(self, args[0]);
      if (target == null) {
        support.reply(self, "general.player-not-found", unparsed("player", args[0]));
        return;
      }
      target.teleport(self);
      support.reply(self, "essentials.tphere", EssentialsSupport.player(target));
    }
  }
}
