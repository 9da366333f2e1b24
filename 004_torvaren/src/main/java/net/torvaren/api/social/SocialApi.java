/*
 * Holds the friend and party services in volatile static fields, which Torvaren and PlayerService
 * read on every call.
 */
package net.torvaren.api.social;

import java.util.Optional;

/**
 * Static holder for the social service implementations.
 */
public final class SocialApi {

    private static volatile FriendService friends;
    private static volatile PartyService parties;

    private SocialApi() {
        throw new AssertionError();
    }

    /**
     * The friend service, if registered.
     *
     * @return the service, or empty
     */
    public static Optional<FriendService> friends() {
        return Optional.ofNullable(friends);
    }

    /**
     * The party service, if registered.
     *
     * @return the service, or empty
     */
    public static Optional<PartyService> parties() {
        return Optional.ofNullable(parties);
    }

    /**
     * Publish both services.
     *
     * @param friends the friend service
     * @param parties the party service
     */
    public static void register(FriendService friends, PartyService parties) {
        // These are two separate volatile writes, not one atomic swap, so a reader between them
        // may see the new friend service alongside the old party service. A null argument leaves
        // that service unregistered.
        SocialApi.friends = friends;
        SocialApi.parties = parties;
    }

    /**
     * Clear both services.
     */
    public static void unregister() {
        // After this, both accessors return empty.
        friends = null;
        parties = null;
    }
}
