/*
 * The backend's side of friends and parties on the moderation channel, and the PartyService of
 * this server; plain until the social job gives it views, answers and party sync.
 */
package net.torvaren.core.social;

import com.google.gson.JsonObject;
import com.google.inject.Singleton;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.torvaren.api.social.Party;
import net.torvaren.api.social.PartyService;
import net.torvaren.api.social.SocialResult;

import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

@Singleton
public final class SocialClient implements Listener, PartyService {

    public void receive(Player player, JsonObject message) {
    }

    public void answer(Player player, JsonObject message) {
    }

    public void party(JsonObject message) {
    }

    @Override
    public Optional<Party> partyOf(UUID player) {
        return Optional.empty();
    }

    @Override
    public CompletableFuture<SocialResult> invite(UUID leader, UUID target) {
        return CompletableFuture.completedFuture(SocialResult.UNAVAILABLE);
    }

    @Override
    public CompletableFuture<SocialResult> accept(UUID player, UUID leader) {
        return CompletableFuture.completedFuture(SocialResult.UNAVAILABLE);
    }

    @Override
    public CompletableFuture<SocialResult> leave(UUID player) {
        return CompletableFuture.completedFuture(SocialResult.UNAVAILABLE);
    }

    @Override
    public CompletableFuture<SocialResult> kick(UUID leader, UUID target) {
        return CompletableFuture.completedFuture(SocialResult.UNAVAILABLE);
    }
}
