/*
 * /day and /night [world] set the time, /sun, /rain and /thunder [world] the weather; without a
 * world a player's own, for the console the first.
 */
package net.torvaren.core.essentials;

import static net.kyori.adventure.text.minimessage.tag.resolver.Placeholder.unparsed;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@Singleton
public final class WorldCommand extends EssentialsCommand {
  @Inject
  public WorldCommand(EssentialsSupport support) {
    super(support);
  }

  @Override
  void run(CommandSender sender, EssentialsFeature feature, String name, String[] args) {
    World world = args.length > 0 ? support.plugin.getServer().getWorld(args[0])
        : sender instanceof Player player ? player.getWorld() : support.plugin.getServer().getWorlds().getFirst();
    if (world == null) {
      support.reply(sender, "essentials.unknown-world", unparsed("world", args[0]));
      return;
    }
    switch (name) {
      case "day" -> world.setTime(1000);
      case "night" -> world.setTime(13000);
      default -> {
        world.setStorm(!name.equals("sun"));
        world.setThundering(name.equals("thunder"));
      }
    }
    support.reply(sender, "essentials." + name, unparsed("world", world.getName()));
  }
}
