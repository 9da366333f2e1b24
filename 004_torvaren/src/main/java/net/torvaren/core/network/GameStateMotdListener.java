/*
 * With game-state.write-motd on, a server-list ping reads this server's game state as its MOTD,
 * the first word config.yml maps to that state, so lobbies read the state without Redis. A server
 * without a game state keeps its MOTD.
 */
package net.torvaren.core.network;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;
import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.torvaren.api.server.GameState;
import net.torvaren.core.config.GameStateSettings;
import net.torvaren.shared.status.SimpleGameStateService;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.ServerListPingEvent;

@Singleton
public final class GameStateMotdListener implements Listener {

    private final SimpleGameStateService gameState;
    private final GameStateSettings settings;

    @Inject
    public GameStateMotdListener(SimpleGameStateService gameState, GameStateSettings settings) {
        this.gameState = gameState;
        this.settings = settings;
    }

    @EventHandler
    public void onPing(ServerListPingEvent event) {
        GameState state = gameState.state();
        if (!settings.writeMotd() || state == GameState.NONE) {
            return;
        }
        List<String> words = settings.mapping().getOrDefault(state, List.of());
        event.motd(Component.text(words.isEmpty() ? state.name().toLowerCase(Locale.ROOT) : words.getFirst()));
    }
}
