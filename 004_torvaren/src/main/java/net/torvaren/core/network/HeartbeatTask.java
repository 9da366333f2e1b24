/*
 * Runs every five seconds on the main thread: reads the game state from the configured
 * PlaceholderAPI placeholder when one is set, then publishes this server's status (players, slots,
 * game state) as its heartbeat to the network.
 */
package net.torvaren.core.network;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import me.clip.placeholderapi.PlaceholderAPI;

import net.torvaren.api.server.ServerStatus;
import net.torvaren.core.TorvarenCorePlugin;
import net.torvaren.core.config.GameStateSettings;
import net.torvaren.shared.config.CoreConfig;
import net.torvaren.shared.status.GameStateParser;
import net.torvaren.shared.status.NetworkStatusService;
import net.torvaren.shared.status.SimpleGameStateService;

import org.bukkit.OfflinePlayer;

/**
 * Only a Runnable. The scheduling is done by whoever registers it.
 */
@Singleton
public final class HeartbeatTask implements Runnable {

    private final TorvarenCorePlugin plugin;
    private final CoreConfig config;
    private final NetworkStatusService status;
    private final SimpleGameStateService gameState;
    private final GameStateSettings settings;

    @Inject
    public HeartbeatTask(TorvarenCorePlugin plugin, CoreConfig config, NetworkStatusService status,
                         SimpleGameStateService gameState, GameStateSettings settings) {
        this.plugin = plugin;
        this.config = config;
        this.status = status;
        this.gameState = gameState;
        this.settings = settings;
    }

    @Override
    public void run() {
        // The placeholder is resolved only when one is configured and PlaceholderAPI is loaded, so
        // the PlaceholderAPI call never runs without that plugin.
        if (!settings.placeholder().isBlank()
                && plugin.getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            // A null player resolves the placeholder without any player. The cast picks the
            // OfflinePlayer overload, since a bare null would be ambiguous between that and the
            // Player overload.
            String text = PlaceholderAPI.setPlaceholders((OfflinePlayer) null, settings.placeholder());
            // Text the mapping does not recognise yields an empty Optional and leaves the last
            // state in place.
            GameStateParser.parse(text, settings.mapping()).ifPresent(gameState::setState);
        }
        // The state is read after the possible update, so this heartbeat already carries the
        // freshly parsed state.
        status.heartbeat(new ServerStatus(config.serverId(), true, plugin.getServer().getOnlinePlayers().size(),
                plugin.getServer().getMaxPlayers(), gameState.state(), 0L));
    }
}
