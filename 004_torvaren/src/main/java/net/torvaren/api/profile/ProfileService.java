/*
 * Player profiles: loaded when a player joins and cached while he is online, saved periodically,
 * on quit and on disable, and dropped from the cache on unload.
 */
package net.torvaren.api.profile;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * Loads, caches and saves profiles.
 */
public interface ProfileService {

    /**
     * Load a profile into the cache, creating it when the player is new.
     *
     * @param uuid the player
     * @param name his current name
     * @return the profile
     */
    CompletableFuture<PlayerProfile> load(UUID uuid, String name);

    /**
     * @return the cached profile, if loaded
     */
    Optional<PlayerProfile> getCached(UUID uuid);

    /**
     * Save a cached profile; nothing happens when it is not cached.
     */
    CompletableFuture<Void> save(UUID uuid);

    /**
     * Save every cached profile.
     */
    CompletableFuture<Void> saveAll();

    /**
     * Save a cached profile and drop it from the cache.
     */
    CompletableFuture<Void> unload(UUID uuid);
}
