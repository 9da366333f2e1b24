/*
 * /clearinventory [player] (also /ci) empties the inventory, armour and off hand included.
 */
package net.torvaren.core.essentials;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@Singleton
public final class ClearInventoryCommand extends EssentialsCommand {
  @Inject
  public ClearInventoryCommand(EssentialsSupport support) {
    super(support);
  }

  @Override
  void run(CommandSender sender, EssentialsFeature feature, String name, String[] args) {
    // Resolves the sender or a visible named player under the .others rule and sends its own reply
    // when it returns null.
    Player target = support.target(sender, args, 0, feature);
    if (target != null) {
      // Clearing the player inventory empties armour and off hand as well, and nothing is dropped.
      target.getInventory().clear();
      support.reply(sender, "essentials.cleared", EssentialsSupport.player(target));
    }
  }
}
