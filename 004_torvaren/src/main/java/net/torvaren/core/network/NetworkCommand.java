/*
 * /network opens the network menu, one button per server with its state and players; a click
 * connects to that server.
 */
package net.torvaren.core.network;

import static net.kyori.adventure.text.minimessage.tag.resolver.Placeholder.component;
import static net.kyori.adventure.text.minimessage.tag.resolver.Placeholder.unparsed;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.torvaren.api.Torvaren;
import net.torvaren.api.server.NetworkServer;
import net.torvaren.api.server.ServerStatus;
import net.torvaren.core.TorvarenCorePlugin;
import net.torvaren.core.admin.Replies;
import net.torvaren.core.gui.MenuService;
import net.torvaren.core.gui.MenuStyle;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

@Singleton
public final class NetworkCommand implements TabExecutor {

    private final TorvarenCorePlugin plugin;
    private final Torvaren torvaren;
    private final MenuService menus;
    private final MenuStyle style;
    private final Replies replies;

    @Inject
    public NetworkCommand(TorvarenCorePlugin plugin, Torvaren torvaren, MenuService menus, MenuStyle style,
                          Replies replies) {
        this.plugin = plugin;
        this.torvaren = torvaren;
        this.menus = menus;
        this.style = style;
        this.replies = replies;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // For a sender that is not a player, returning true still counts as handled, so Bukkit
        // prints no usage line.
        Player player = replies.player(sender);
        if (player == null) {
            return true;
        }
        // The list is capped at one full chest of 54 slots and is fixed for this menu. Slot i
        // therefore always maps back to servers.get(i) in the click handler.
        List<NetworkServer> servers = torvaren.servers().servers().stream().limit(54).toList();
        Map<Integer, ItemStack> items = new HashMap<>();
        for (int slot = 0; slot < servers.size(); slot++) {
            // An online status gives a lore line such as "<gray>none, 3/16", with the state name
            // lowercased. A missing status or one marked offline gives "<red>offline".
            String lore = torvaren.serverStatus().status(servers.get(slot).name()).filter(ServerStatus::online)
                    .map(status -> "<gray>" + status.state().name().toLowerCase(Locale.ROOT) + ", " + status.players() + "/" + status.maxPlayers())
                    .orElse("<red>offline");
            items.put(slot, style.button("COMPASS", servers.get(slot).displayName(), List.of(lore)));
        }
        // Rows round up, so 10 servers give 2 rows.
        menus.open(player, replies.render(player, "network.title"), (servers.size() + 8) / 9, items, slot -> {
            NetworkServer server = servers.get(slot);
            // The menu closes before the connect starts.
            player.closeInventory();
            // The connector answers with a future. The reply is posted back with runTask so the
            // message is sent on the main server thread whatever thread completes the future. A
            // false result names the server's group in the no-server message.
            torvaren.connector().connect(player.getUniqueId(), server.name()).thenAccept(sent ->
                    plugin.getServer().getScheduler().runTask(plugin, () -> player.sendMessage(sent
                            ? replies.render(player, "play.connecting", component("server", torvaren.locale().format(server.displayName())))
                            : replies.render(player, "play.no-server", unparsed("group", server.group())))));
        });
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // The command offers no tab suggestions.
        return List.of();
    }
}
