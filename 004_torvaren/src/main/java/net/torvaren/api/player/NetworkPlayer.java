/*
 * A snapshot of one player: his real and shown name, the rank others see and his real one, the
 * world he is in and whether he is vanished.
 */
package net.torvaren.api.player;

import java.util.UUID;

/**
 * A player as the core knows him at one moment.
 *
 * @param uuid      the player
 * @param realName  his account name
 * @param shownName the name others see (his nick while nicked)
 * @param rank      the rank others see
 * @param realRank  his real rank
 * @param world     his world; empty when not on this server
 * @param vanished  whether he is vanished
 */
public record NetworkPlayer(UUID uuid, String realName, String shownName, RankDisplay rank,
                            RankDisplay realRank, String world, boolean vanished) {
}
