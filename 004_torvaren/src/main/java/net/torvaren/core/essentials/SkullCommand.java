/*
 * /skull [name] gives the sender the head of the named player, his own without a name.
 */
package net.torvaren.core.essentials;

import static net.kyori.adventure.text.minimessage.tag.resolver.Placeholder.unparsed;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.torvaren.core.nick.NickNames;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

@Singleton
public final class SkullCommand extends EssentialsCommand {
  @Inject
  public SkullCommand(EssentialsSupport support) {
    super(support);
  }

  @Override
  void run(CommandSender sender, EssentialsFeature feature, String name, String[] args) {
    // For a sender who is not a player, the command stops here without a reply of its own.
    Player player = support.self(sender);
    if (player == null) {
      return;
    }
    // Without a name, the sender's own account name is used. Arguments after the first are
    // ignored.
    String owner = args.length > 0 ? args[0] : player.getName();
    // The name must pass the nick name format check before a profile is made from it. A name that
    // fails gets the usage message and no head.
    if (!NickNames.validFormat(owner)) {
      support.reply(player, "essentials.usage", unparsed("usage", "/skull [name]"));
      return;
    }
    ItemStack head = new ItemStack(Material.PLAYER_HEAD);
    // The head's profile is created from the name alone.
    head.editMeta(SkullMeta.class, meta -> meta.setPlayerProfile(support.plugin.getServer().createProfile(owner)));
    player.getInventory().addItem(head);
    // The reply shows the name exactly as typed, with its case unchanged.
    support.reply(player, "essentials.skull", unparsed("name", owner));
  }
}
