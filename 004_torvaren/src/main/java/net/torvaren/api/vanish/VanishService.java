/*
 * Vanish: whether a player is hidden from players without torvaren.vanish.see, and hiding or
 * showing him.
 */
package net.torvaren.api.vanish;

import java.util.UUID;

/**
 * Vanish of players.
 */
public interface VanishService {

    boolean isVanished(UUID player);

    /**
     * Vanish or reappear an online player.
     *
     * @return whether the state changed
     */
    boolean setVanished(UUID player, boolean vanished);
}
