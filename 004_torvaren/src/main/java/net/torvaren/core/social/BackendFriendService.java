/*
 * The FriendService of a backend server: actions go to the proxy; a player's friends, a document
 * {"friends": [uuid, ...]}, come from the shared store where storage is shared, else from the proxy.
 */
package net.torvaren.core.social;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.torvaren.api.social.FriendService;
import net.torvaren.api.social.SocialResult;
import net.torvaren.shared.config.CoreConfig;
import net.torvaren.shared.config.CoreConfig.StorageMode;
import net.torvaren.shared.network.NetworkCalls.Action;
import net.torvaren.shared.platform.CoreServices;

@Singleton
public final class BackendFriendService implements FriendService {
    /**
     * Used to send every friend action to the proxy, and to fetch the friend list when storage is
     * not shared.
     */
    private final SocialClient social;
    private final CoreServices services;
    private final CoreConfig config;

    @Inject
    public BackendFriendService(SocialClient social, CoreServices services, CoreConfig config) {
        this.social = social;
        this.services = services;
        this.config = config;
    }

    /** Whether the storage mode is one store shared by the whole network. */
    public static boolean sharedStorage(StorageMode mode) {
        // Only MYSQL and MONGO count as shared. Under any other mode, friend lists are asked of
        // the proxy.
        return mode == StorageMode.MYSQL || mode == StorageMode.MONGO;
    }

    @Override
    public CompletableFuture<Boolean> areFriends(UUID first, UUID second) {
        // Because friendIds turns every failure into an empty set, a failed lookup here answers
        // false rather than failing.
        return friendIds(first).thenApply(friends -> friends.contains(second));
    }

    @Override
    public CompletableFuture<Set<UUID>> friendIds(UUID player) {
        // With shared storage, the "friends" document keyed by the UUID string is loaded, and a
        // missing document becomes an empty object. Otherwise the proxy is asked with no target,
        // which needs the player online on this server.
        var answer = sharedStorage(config.storageMode())
                ? services.dataStorage().load("friends", player.toString())
                        .thenApply(json -> json.map(text -> JsonParser.parseString(text).getAsJsonObject()).orElseGet(JsonObject::new))
                : social.ask(player, Action.FRIENDS, null);
        // Any failure becomes an empty set: being offline, a timeout, or unreadable JSON. Callers
        // cannot tell "no friends" from "could not tell".
        return answer.thenApply(body -> SocialClient.uuids(body, "friends")).exceptionally(error -> Set.of());
    }

    @Override
    public CompletableFuture<SocialResult> request(UUID player, UUID target) {
        // Friend actions go to the proxy even with shared storage, so the acting player must be
        // online here.
        return social.result(player, Action.FRIEND_REQUEST, target);
    }

    @Override
    public CompletableFuture<SocialResult> accept(UUID player, UUID requester) {
        return social.result(player, Action.FRIEND_ACCEPT, requester);
    }

    @Override
    public CompletableFuture<SocialResult> remove(UUID player, UUID friend) {
        return social.result(player, Action.FRIEND_REMOVE, friend);
    }
}
