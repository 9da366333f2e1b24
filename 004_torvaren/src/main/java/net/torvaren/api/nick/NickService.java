/*
 * Nicks as other plugins see them: whether a player is nicked, the name others see, the real name
 * behind it, and marking single players as in a round for nick.yml's "when: in-round".
 */
package net.torvaren.api.nick;

import java.util.Optional;
import java.util.UUID;

/**
 * Nick lookups.
 */
public interface NickService {

    /**
     * @return whether the player's nick is shown on this server now
     */
    boolean isNicked(UUID player);

    /**
     * @return the nick others see; empty when the player shows his real name
     */
    Optional<String> shownNick(UUID player);

    /**
     * @return the player's real name, if known
     */
    Optional<String> realName(UUID player);

    /**
     * Mark a player as playing a round, for multi-arena plugins.
     *
     * @param player  the player
     * @param inRound whether his round runs
     */
    void markInRound(UUID player, boolean inRound);
}
