/*
 * /speed <1-10|reset> [player]: the fly speed while the target flies, else the walk speed; 1 and
 * reset give Minecraft's defaults, 10 the fastest.
 */
package net.torvaren.core.essentials;

import static net.kyori.adventure.text.minimessage.tag.resolver.Placeholder.unparsed;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@Singleton
public final class SpeedCommand extends EssentialsCommand {
  @Inject
  public SpeedCommand(EssentialsSupport support) {
    super(support);
  }

  /**
   * The scale is linear from base at speed 1 to 1.0 at speed 10. For walking (base 0.2), speed 5
   * gives 0.2 + 4 × 0.8 / 9 ≈ 0.556. For flying (base 0.1), speed 10 gives 1.0.
   */
  static float scale(int speed, float base) {
    return base + (speed - 1) * (1f - base) / 9f;
  }

  @Override
  void run(CommandSender sender, EssentialsFeature feature, String name, String[] args) {
    // Zero stands for a missing or non-numeric argument, so one range check covers every bad
    // input. "reset" in any case counts as 1.
    int speed = 0;
    if (args.length > 0) {
      try {
        speed = args[0].equalsIgnoreCase("reset") ? 1 : Integer.parseInt(args[0]);
      } catch (NumberFormatException e) {
        speed = 0;
      }
    }
    if (speed < 1 || speed > 10) {
      support.reply(sender, "essentials.usage", unparsed("usage", "/speed <1-10|reset> [player]"));
      return;
    }
    // The optional player comes after the speed, at index 1.
    Player target = support.target(sender, args, 1, feature);
    if (target == null) {
      return;
    }
    // The flying state is read once, so the speed that is set and the message agree. A player who
    // may fly but is walking gets his walk speed changed.
    boolean flying = target.isFlying();
    if (flying) {
      target.setFlySpeed(scale(speed, 0.1f));
    } else {
      target.setWalkSpeed(scale(speed, 0.2f));
    }
    support.reply(sender, flying ? "essentials.fly-speed" : "essentials.walk-speed",
        EssentialsSupport.player(target), unparsed("speed", String.valueOf(speed)));
  }
}
