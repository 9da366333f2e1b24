/*
 * /invsee <player> and /enderchest [player] (also /ec). Another player's inventory or ender chest
 * opens view only unless the sender holds torvaren.essentials.<name>.modify; another player's
 * ender chest needs .others, /invsee does not.
 */
package net.torvaren.core.essentials;

import static net.kyori.adventure.text.minimessage.tag.resolver.Placeholder.unparsed;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@Singleton
public final class InventoryCommand extends EssentialsCommand {
  /**
   * This receives each viewer of someone else's view and records whether he may change it.
   */
  private final InventoryWatch watch;

  @Inject
  public InventoryCommand(EssentialsSupport support, InventoryWatch watch) {
    super(support);
    this.watch = watch;
  }

  @Override
  void run(CommandSender sender, EssentialsFeature feature, String name, String[] args) {
    Player viewer = support.self(sender);
    if (viewer == null) {
      return;
    }
    // The feature, not the typed name, tells /invsee apart from the ender chest names.
    boolean invsee = feature == EssentialsFeature.INVSEE;
    if (invsee && args.length != 1) {
      support.reply(viewer, "essentials.usage", unparsed("usage", "/invsee <player>"));
      return;
    }
    // /invsee looks up its one required name with find and makes no .others check. The ender chest
    // form goes through target, with the optional name at index 0.
    Player target = invsee ? support.find(viewer, args[0]) : support.target(viewer, args, 0, feature);
    if (target == null) {
      // Only /invsee reports an unknown name here. A null from target ends the command silently.
      if (invsee) {
        support.reply(viewer, "general.player-not-found", unparsed("player", args[0]));
      }
      return;
    }
    // Opening one's own inventory through /invsee is refused, while one's own ender chest opens
    // normally.
    if (invsee && target == viewer) {
      support.reply(viewer, "essentials.invsee-self");
      return;
    }
    viewer.openInventory(invsee ? target.getInventory() : target.getEnderChest());
    // Looking at one's own ender chest is not watched, so it stays editable. The watch is set only
    // after opening, because opening closes any earlier view and InventoryWatch clears the mark on
    // close.
    if (target != viewer) {
      watch.watch(viewer, viewer.hasPermission(feature.permission() + ".modify"));
    }
  }
}
