/*
 * Reads a game state out of free text such as a game plugin's placeholder or a MOTD: the state
 * whose longest mapped word occurs in the text (so "restarting" beats "starting"), the first on a
 * tie, compared without case. DEFAULT_MAPPING holds the
 * words written into config.yml's game-state.mapping.
 */
package net.torvaren.shared.status;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.torvaren.api.server.GameState;

public final class GameStateParser {

    public static final Map<GameState, List<String>> DEFAULT_MAPPING = defaults();

    private GameStateParser() {
        throw new AssertionError();
    }

    public static Optional<GameState> parse(String text, Map<GameState, List<String>> mapping) {
        if (text == null || text.isBlank()) {
            return Optional.empty();
        }
        String lower = text.toLowerCase(Locale.ROOT);
        Optional<GameState> found = Optional.empty();
        int longest = 0;
        for (Map.Entry<GameState, List<String>> entry : mapping.entrySet()) {
            for (String word : entry.getValue()) {
                if (word.length() > longest && !word.isBlank() && lower.contains(word.toLowerCase(Locale.ROOT))) {
                    found = Optional.of(entry.getKey());
                    longest = word.length();
                }
            }
        }
        return found;
    }

    private static Map<GameState, List<String>> defaults() {
        Map<GameState, List<String>> mapping = new LinkedHashMap<>();
        mapping.put(GameState.WAITING, List.of("waiting", "lobby"));
        mapping.put(GameState.STARTING, List.of("starting", "countdown"));
        mapping.put(GameState.RUNNING, List.of("running", "ingame", "in game", "playing"));
        mapping.put(GameState.ENDING, List.of("ending", "restarting", "ended"));
        return Collections.unmodifiableMap(mapping);
    }
}
