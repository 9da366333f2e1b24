/*
 * /list names the online players the sender can see, nicked ones by their nick unless the sender
 * may see real names.
 */
package net.torvaren.core.essentials;

import static net.kyori.adventure.text.minimessage.tag.resolver.Placeholder.unparsed;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;

import net.torvaren.api.nick.NickService;
import net.torvaren.api.player.PlayerService;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@Singleton
public final class ListCommand extends EssentialsCommand {
  private final NickService nicks;

  @Inject
  public ListCommand(EssentialsSupport support, NickService nicks) {
    super(support);
    this.nicks = nicks;
  }

  @Override
  void run(CommandSender sender, EssentialsFeature feature, String name, String[] args) {
    // The console and holders of the real-name permission get account names. Other players get
    // each player's shown nick, or the account name when there is none.
    boolean real = !(sender instanceof Player) || sender.hasPermission(PlayerService.REAL_NAME_PERMISSION);
    // Players the sender cannot see are dropped from both the names and the count. Sorting ignores
    // case, so "alice" comes before "Bob".
    List<String> names = support.plugin.getServer().getOnlinePlayers().stream()
        .filter(player -> support.visible(sender, player))
        .map(player -> real ? player.getName() : nicks.shownNick(player.getUniqueId()).orElse(player.getName()))
        .sorted(String.CASE_INSENSITIVE_ORDER).toList();
    // The count is the size of the filtered list, not the number online. With no visible players
    // it is "0" and the players text is empty.
    support.reply(sender, "essentials.list", unparsed("count", String.valueOf(names.size())),
        unparsed("players", String.join(", ", names)));
  }

  @Override
  public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
    // No suggestions are offered, since run reads no arguments.
    return List.of();
  }
}
