/*
 * Parties across the network: the party a player is in, from the last sync, and the party
 * actions, each answered with a SocialResult.
 */
package net.torvaren.api.social;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * Parties of players.
 */
public interface PartyService {

    /**
     * @return the player's party; empty when he is in none
     */
    Optional<Party> partyOf(UUID player);

    /**
     * Invite a player into the leader's party, creating it if needed.
     */
    CompletableFuture<SocialResult> invite(UUID leader, UUID target);

    /**
     * Accept the invitation of a leader.
     */
    CompletableFuture<SocialResult> accept(UUID player, UUID leader);

    CompletableFuture<SocialResult> leave(UUID player);

    CompletableFuture<SocialResult> kick(UUID leader, UUID target);
}
