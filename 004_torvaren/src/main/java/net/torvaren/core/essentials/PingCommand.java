/*
 * /ping [player] shows the latency the server measured for a player.
 */
package net.torvaren.core.essentials;

import static net.kyori.adventure.text.minimessage.tag.resolver.Placeholder.unparsed;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@Singleton
public final class PingCommand extends EssentialsCommand {
  @Inject
  public PingCommand(EssentialsSupport support) {
    super(support);
  }

  @Override
  void run(CommandSender sender, EssentialsFeature feature, String name, String[] args) {
    // The optional player sits at index 0. A null target ends the command with no reply from here.
    Player target = support.target(sender, args, 0, feature);
    if (target != null) {
      // The latency is shown as the whole number the server reports for the target.
      support.reply(sender, "essentials.ping", EssentialsSupport.player(target),
          unparsed("ping", String.valueOf(target.getPing())));
    }
  }
}
