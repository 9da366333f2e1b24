/*
 * Handles the /play command, which takes one group name. It checks that the sender is a player,
 * works out the player's locale, and makes sure the directory knows the group. It then asks the
 * connector for a server and sends the result back on the server thread. Tab completion offers
 * group names taken from both the configured groups and the groups that servers report.
 */
package net.torvaren.core.network;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.torvaren.api.locale.LocaleService;
import net.torvaren.api.profile.ProfileService;
import net.torvaren.api.server.NetworkConnector;
import net.torvaren.api.server.NetworkServer;
import net.torvaren.api.server.ServerDirectory;
import net.torvaren.api.server.ServerGroup;
import net.torvaren.core.TorvarenCorePlugin;
import net.torvaren.core.locale.PlayerLocales;
import net.torvaren.shared.config.CoreConfig;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

/**
 * {@code /play <group>}: connects the player to a server of the group.
 */
@Singleton
public final class PlayCommand implements TabExecutor {

    private final TorvarenCorePlugin plugin;
    private final NetworkConnector connector;
    private final ServerDirectory directory;
    private final LocaleService locale;
    private final ProfileService profiles;
    private final CoreConfig config;

    @Inject
    public PlayCommand(TorvarenCorePlugin plugin, NetworkConnector connector, ServerDirectory directory,
                       LocaleService locale, ProfileService profiles, CoreConfig config) {
        this.plugin = plugin;
        this.connector = connector;
        this.directory = directory;
        this.locale = locale;
        this.profiles = profiles;
        this.config = config;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            // A non-player sender has no profile to take a locale from, so the message uses the
            // configured default locale tag.
            sender.sendMessage(locale.render("general.players-only", Locale.forLanguageTag(config.defaultLocale())));
            return true;
        }
        Locale target = PlayerLocales.of(player, profiles);

        if (args.length != 1) {
            player.sendMessage(locale.render("play.usage", target));
            return true;
        }

        // Lowercasing with Locale.ROOT lets "Lobby" and "LOBBY" both match the group "lobby", and
        // tab completion lowercases its input the same way.
        String group = args[0].toLowerCase(Locale.ROOT);
        // A group with no server in the directory is rejected here, before the connector is asked
        // for anything.
        if (directory.byGroup(group).isEmpty()) {
            player.sendMessage(locale.render("play.unknown-group", target, Placeholder.unparsed("group", group)));
            return true;
        }

        // The connect future completes asynchronously, so the reply is scheduled with runTask to
        // send the message on the server thread. An empty result sends play.no-server, and a
        // present one puts the formatted display name of the chosen server into play.connecting.
        connector.connectToGroup(player.getUniqueId(), group).thenAccept(result -> plugin.getServer().getScheduler()
                .runTask(plugin, () -> player.sendMessage(result
                        .map(server -> locale.render("play.connecting", target,
                                Placeholder.component("server", locale.format(server.displayName()))))
                        .orElseGet(() -> locale.render("play.no-server", target, Placeholder.unparsed("group", group))))));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length != 1) {
            return List.of();
        }
        String input = args[0].toLowerCase(Locale.ROOT);
        // A group can appear among the configured groups, among the servers' groups or in both, so
        // distinct removes doubles before the prefix filter. For example, input "lo" with lobby,
        // lobby and game gives [lobby].
        return Stream.concat(directory.groups().stream().map(ServerGroup::name),
                        directory.servers().stream().map(NetworkServer::group))
                .distinct()
                .filter(group -> group.startsWith(input))
                .sorted()
                .toList();
    }
}
