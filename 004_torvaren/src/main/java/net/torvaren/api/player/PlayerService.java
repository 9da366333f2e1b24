/*
 * Describes how the core presents players to each other: presence on this server, asynchronous
 * lookups by id or real name, and what one viewer may see of another. The per-viewer default
 * methods take a NetworkPlayer already in hand and ask revealsRealName for the viewer and target
 * ids. They then hand the decision to ViewerRules, saving the lookup that the UUID overloads need.
 * The social helpers read SocialApi's holders on each call and fall back to empty or false
 * results, so callers never branch on whether those services exist.
 */
package net.torvaren.api.player;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.torvaren.api.social.FriendService;
import net.torvaren.api.social.Party;
import net.torvaren.api.social.PartyService;
import net.torvaren.api.social.SocialApi;

/**
 * Player presence, lookups and viewer-scoped display.
 */
public interface PlayerService {

    /**
     * Permission to see vanished players.
     */
    String SEE_VANISHED_PERMISSION = "torvaren.vanish.see";

    /**
     * Permission to see the real name behind a nick.
     */
    String REAL_NAME_PERMISSION = "torvaren.nick.realname";

    /**
     * Look up a player on this server.
     *
     * @param uuid the player
     * @return the player, if connected
     */
    Optional<NetworkPlayer> online(UUID uuid);

    /**
     * The players on this server.
     *
     * @return the players
     */
    Collection<NetworkPlayer> onlinePlayers();

    /**
     * @param uuid the player
     * @return whether that player is on this server
     */
    default boolean isOnline(UUID uuid) {
        // Only consults online(uuid), so the answer is for this server, not the whole network.
        return online(uuid).isPresent();
    }

    /**
     * Resolve a player.
     *
     * @param uuid the player
     * @return the player, or empty
     */
    CompletableFuture<Optional<NetworkPlayer>> find(UUID uuid);

    /**
     * Resolve many players, looking each distinct id up once.
     *
     * <p>Players that are not found are missing from the result.</p>
     *
     * @param uuids the players
     * @return everyone found
     */
    default CompletableFuture<List<NetworkPlayer>> findAll(Collection<UUID> uuids) {
        // distinct() drops repeated ids by equals before any lookup, and toList() runs the stream
        // at once. Every find call has therefore started before allOf is built; for [a, b, a] only
        // a and b are looked up.
        var futures = uuids.stream().distinct().map(this::find).toList();
        // If any lookup completes exceptionally, allOf does too and thenApply is skipped. One
        // failure fails the whole batch instead of dropping just that player.
        return CompletableFuture
                .allOf(futures.toArray(CompletableFuture[]::new))
                .thenApply(ignored -> {
                    List<NetworkPlayer> found = new ArrayList<>();
                    // join cannot block here, because allOf has already finished every future.
                    // Results keep the order of first appearance in the input and skip players not
                    // found, so [a, b] with b unknown gives [player a].
                    futures.forEach(future -> future.join().ifPresent(found::add));
                    // List.copyOf makes the result unmodifiable. It would reject null elements,
                    // but ifPresent already keeps them out.
                    return List.copyOf(found);
                });
    }

    /**
     * Resolve a player by his real name.
     *
     * @param name the real name
     * @return the player, or empty
     */
    CompletableFuture<Optional<NetworkPlayer>> findByRealName(String name);

    /**
     * A player's locale.
     *
     * @param uuid the player
     * @return the locale
     */
    Locale locale(UUID uuid);

    /**
     * Whether {@code viewer} is shown the real name of {@code target}.
     * See {@link #REAL_NAME_PERMISSION}.
     *
     * @param viewer the viewer
     * @param target the player
     * @return whether the real name is shown to the viewer
     */
    boolean revealsRealName(UUID viewer, UUID target);

    /**
     * Whether {@code viewer} may see {@code candidate}.
     *
     * @param viewer the viewer
     * @param candidate the player being consulted
     * @return whether the viewer may see the candidate
     */
    boolean canSee(UUID viewer, NetworkPlayer candidate);

    /**
     * A player's display name as {@code viewer} should see it.
     *
     * @param viewer the viewer
     * @param target the player
     * @return what the viewer should read
     */
    String displayName(UUID viewer, UUID target);

    /**
     * As {@link #displayName(UUID, UUID)}, for a player already held.
     *
     * @param viewer the viewer
     * @param target the player
     * @return what the viewer should read
     */
    default String displayName(UUID viewer, NetworkPlayer target) {
        // revealsRealName still runs on every call; only the fetch of the target is saved. The
        // resulting text is left entirely to ViewerRules.
        return ViewerRules.displayName(target, revealsRealName(viewer, target.uuid()));
    }

    /**
     * A player's rank as {@code viewer} should read it. See {@link ViewerRules}.
     *
     * @param viewer the viewer
     * @param target the player
     * @return the rank the viewer should read
     */
    RankDisplay rank(UUID viewer, UUID target);

    /**
     * As {@link #rank(UUID, UUID)}, for a player already held.
     *
     * @param viewer the viewer
     * @param target the player
     * @return the rank the viewer should read
     */
    default RankDisplay rank(UUID viewer, NetworkPlayer target) {
        // Mirrors the display-name overload: it makes the same real-name decision and lets
        // ViewerRules choose the rank from it.
        return ViewerRules.rank(target, revealsRealName(viewer, target.uuid()));
    }

    /**
     * Resolve a name to an online player.
     *
     * @param viewer the player acting
     * @param given what they typed
     * @return the player, or empty
     */
    Optional<NetworkPlayer> resolveOnline(UUID viewer, String given);

    /**
     * Resolve a name to a player, online or not.
     *
     * @param viewer the player looking
     * @param given what they typed
     * @return the player, or empty
     */
    CompletableFuture<Optional<NetworkPlayer>> resolve(UUID viewer, String given);

    /**
     * Completions for a partially typed name.
     *
     * @param viewer the player completing
     * @param prefix what they typed so far
     * @return the matching names
     */
    List<String> suggestions(UUID viewer, String prefix);

    /**
     * Player attributes.
     *
     * @return the attribute store
     */
    PlayerAttributes attributes();

    /**
     * The global rank sources.
     *
     * @return the rank sources
     */
    default RankSources ranks() {
        // Returns the process-wide RankSources instance, the same one the core's rank provider
        // chain wraps, unless an implementation overrides it.
        return RankSources.global();
    }

    /**
     * @return the friend service; empty when none is registered
     */
    default Optional<FriendService> friends() {
        return SocialApi.friends();
    }

    /**
     * @return the party service; empty when none is registered
     */
    default Optional<PartyService> parties() {
        return SocialApi.parties();
    }

    /**
     * @param uuid the player
     * @return that player's party; empty when in none or without a party service
     */
    default Optional<Party> party(UUID uuid) {
        // flatMap yields empty both when no party service is registered and when partyOf finds no
        // party, so the two cases cannot be told apart here.
        return parties().flatMap(service -> service.partyOf(uuid));
    }

    /**
     * Whether two players are friends.
     *
     * @param first a player
     * @param second another player
     * @return whether they are friends; {@code false} when the service is missing
     */
    default CompletableFuture<Boolean> areFriends(UUID first, UUID second) {
        // With no friend service the answer is an already completed false. Callers cannot tell
        // this apart from two players who simply are not friends.
        return friends().map(service -> service.areFriends(first, second))
                .orElseGet(() -> CompletableFuture.completedFuture(false));
    }

    /**
     * The identities of a player's friends.
     *
     * @param uuid the player
     * @return the friend ids; empty when the service is missing
     */
    default CompletableFuture<Set<UUID>> friendIds(UUID uuid) {
        // Falls back to an immutable empty set, so callers must not add to it.
        return friends().map(service -> service.friendIds(uuid))
                .orElseGet(() -> CompletableFuture.completedFuture(Set.of()));
    }
}
