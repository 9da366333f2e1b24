/*
 * /hat swaps the item in the main hand with the helmet.
 */
package net.torvaren.core.essentials;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

@Singleton
public final class HatCommand extends EssentialsCommand {
  @Inject
  public HatCommand(EssentialsSupport support) {
    super(support);
  }

  @Override
  void run(CommandSender sender, EssentialsFeature feature, String name, String[] args) {
    // For a sender who is not a player, the command stops here without a reply of its own.
    Player player = support.self(sender);
    if (player == null) {
      return;
    }
    PlayerInventory inventory = player.getInventory();
    ItemStack hand = inventory.getItemInMainHand();
    // An empty main hand is refused, so the helmet is never swapped out for air.
    if (hand.getType().isAir()) {
      support.reply(player, "essentials.hat-empty");
      return;
    }
    // The hand's stack is held in a local before the hand is overwritten, so these two calls
    // exchange the items. An empty helmet leaves the hand empty.
    inventory.setItemInMainHand(inventory.getHelmet());
    inventory.setHelmet(hand);
    support.reply(player, "essentials.hat");
  }
}
