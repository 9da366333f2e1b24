/*
 * /gm <0-3|s|c|a|sp> [player], and /gms, /gmc, /gma, /gmsp [player] with the mode in the name.
 */
package net.torvaren.core.essentials;

import static net.kyori.adventure.text.minimessage.tag.resolver.Placeholder.unparsed;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Arrays;
import java.util.Locale;

import org.bukkit.GameMode;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@Singleton
public final class GameModeCommand extends EssentialsCommand {
  @Inject
  public GameModeCommand(EssentialsSupport support) {
    super(support);
  }

  /**
   * The match ignores case and accepts either the digit or the letter form, so "SP" and "3" both
   * give SPECTATOR. Any other text gives null, and run answers null with the usage message.
   */
  static GameMode parse(String value) {
    return switch (value.toLowerCase(Locale.ROOT)) {
      case "0", "s" -> GameMode.SURVIVAL;
      case "1", "c" -> GameMode.CREATIVE;
      case "2", "a" -> GameMode.ADVENTURE;
      case "3", "sp" -> GameMode.SPECTATOR;
      default -> null;
    };
  }

  @Override
  void run(CommandSender sender, EssentialsFeature feature, String name, String[] args) {
    boolean named = name.equals("gm");
    // For an alias, the mode is the command name after its first two letters, so "gmsp" gives
    // "sp". For /gm it is the first argument, and /gm with no argument counts as an unknown mode.
    GameMode mode = !named ? parse(name.substring(2)) : args.length == 0 ? null : parse(args[0]);
    if (mode == null) {
      support.reply(sender, "essentials.usage", unparsed("usage", "/gm <0-3|s|c|a|sp> [player]"));
      return;
    }
    // For /gm the mode argument is cut off, so in both forms the optional player sits at index 0.
    // A null target ends the command without a further reply from here.
    Player target = support.target(sender, named ? Arrays.copyOfRange(args, 1, args.length) : args, 0, feature);
    if (target != null) {
      target.setGameMode(mode);
      // The mode goes into the message lower-cased, for example "creative".
      support.reply(sender, "essentials.gamemode", EssentialsSupport.player(target),
          unparsed("mode", mode.name().toLowerCase(Locale.ROOT)));
    }
  }
}
