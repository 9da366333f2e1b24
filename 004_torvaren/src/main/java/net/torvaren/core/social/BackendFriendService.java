/*
 * The FriendService of a backend server; plain (no friends, every change UNAVAILABLE) until the
 * social job routes it through the proxy link.
 */
package net.torvaren.core.social;

import com.google.inject.Singleton;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.torvaren.api.social.FriendService;
import net.torvaren.api.social.SocialResult;
import net.torvaren.shared.config.CoreConfig.StorageMode;

@Singleton
public final class BackendFriendService implements FriendService {

    /** Whether the storage mode is one store shared by the whole network. */
    public static boolean sharedStorage(StorageMode mode) {
        return mode == StorageMode.MYSQL || mode == StorageMode.MONGO;
    }

    @Override
    public CompletableFuture<Boolean> areFriends(UUID first, UUID second) {
        return CompletableFuture.completedFuture(false);
    }

    @Override
    public CompletableFuture<Set<UUID>> friendIds(UUID player) {
        return CompletableFuture.completedFuture(Set.of());
    }

    @Override
    public CompletableFuture<SocialResult> request(UUID player, UUID target) {
        return CompletableFuture.completedFuture(SocialResult.UNAVAILABLE);
    }

    @Override
    public CompletableFuture<SocialResult> accept(UUID player, UUID requester) {
        return CompletableFuture.completedFuture(SocialResult.UNAVAILABLE);
    }

    @Override
    public CompletableFuture<SocialResult> remove(UUID player, UUID friend) {
        return CompletableFuture.completedFuture(SocialResult.UNAVAILABLE);
    }
}
