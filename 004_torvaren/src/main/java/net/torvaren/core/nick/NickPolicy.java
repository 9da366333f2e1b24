/*
 * Where and when nicks show, from nick.yml: the lobby and round server groups, and always or only
 * in a round.
 */
package net.torvaren.core.nick;

import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

public record NickPolicy(Where where, When when, boolean autoNick, Set<String> lobbyGroups,
                         Set<String> roundGroups) {

    /**
     * The result depends only on where. NON_LOBBY shows on any group not in lobbyGroups.
     * ROUND_SERVERS shows on a listed round group, or on any group whose server reports game
     * state.
     */
    public boolean shownOn(String group, boolean reportsGameState) {
        return switch (where) {
            case EVERYWHERE -> true;
            case NON_LOBBY -> !lobbyGroups.contains(group);
            case ROUND_SERVERS -> roundGroups.contains(group) || reportsGameState;
        };
    }

    public boolean shownNow(boolean inRound) {
        // ALWAYS ignores inRound, while IN_ROUND shows only during a round.
        return when == When.ALWAYS || inRound;
    }

    public enum Where {
        EVERYWHERE, NON_LOBBY, ROUND_SERVERS;

        public String key() {
            return NickPolicy.key(this);
        }

        public static Optional<Where> parse(String value) {
            return parseKey(values(), value, Where::key);
        }
    }

    public enum When {
        ALWAYS, IN_ROUND;

        public String key() {
            return NickPolicy.key(this);
        }

        public static Optional<When> parse(String value) {
            return parseKey(values(), value, When::key);
        }
    }

    /** The lower-case, dashed name of a constant, as nick.yml writes it. */
    static String key(Enum<?> constant) {
        // For example, IN_ROUND becomes "in-round" and ROUND_SERVERS becomes "round-servers".
        return constant.name().toLowerCase(Locale.ROOT).replace('_', '-');
    }

    static <T> Optional<T> parseKey(T[] values, String value, Function<T, String> key) {
        // A null value becomes "", which matches no key. Trimming and lower-casing let " In-Round
        // " match. Underscores are not converted, so "in_round" matches nothing.
        String wanted = value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
        for (T candidate : values) {
            if (key.apply(candidate).equals(wanted)) {
                return Optional.of(candidate);
            }
        }
        // Empty when nothing matches, and the caller picks the fallback. NickWorlds.Mode.parse
        // falls back to WHITELIST, while Where and When hand the empty Optional on.
        return Optional.empty();
    }
}
