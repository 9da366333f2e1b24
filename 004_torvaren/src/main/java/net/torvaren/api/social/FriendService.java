/*
 * Friends across the network: asking whether two players are friends, a player's friends, and the
 * friend actions, each answered with a SocialResult.
 */
package net.torvaren.api.social;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * Friendships between players.
 */
public interface FriendService {

    CompletableFuture<Boolean> areFriends(UUID first, UUID second);

    CompletableFuture<Set<UUID>> friendIds(UUID player);

    /**
     * Send a friend request.
     */
    CompletableFuture<SocialResult> request(UUID player, UUID target);

    /**
     * Accept a request the requester sent.
     */
    CompletableFuture<SocialResult> accept(UUID player, UUID requester);

    /**
     * End a friendship.
     */
    CompletableFuture<SocialResult> remove(UUID player, UUID friend);
}
