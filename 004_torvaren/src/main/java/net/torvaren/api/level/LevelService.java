/*
 * XP and levels of players: reading them, granting XP (which may raise the level) and setting the
 * level directly.
 */
package net.torvaren.api.level;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * Levels and XP.
 */
public interface LevelService {

    CompletableFuture<Integer> level(UUID player);

    /**
     * @return the XP gathered towards the next level
     */
    CompletableFuture<Long> xp(UUID player);

    /**
     * @param amount XP to add
     * @return the level afterwards
     */
    CompletableFuture<Integer> addXp(UUID player, long amount);

    /**
     * Set the level; the XP towards the next one starts at zero.
     */
    CompletableFuture<Void> setLevel(UUID player, int level);
}
