/*
 * Profiles of the players on this server: load reads the stored profile (or starts a new one) and
 * keeps it cached, save writes it back, unload saves and drops it. Storage work runs on the
 * executor.
 */
package net.torvaren.shared.platform;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import net.torvaren.api.profile.PlayerProfile;
import net.torvaren.api.profile.ProfileService;
import net.torvaren.shared.storage.ProfileRepository;

final class CachedProfileService implements ProfileService {

    private final ProfileRepository repository;
    private final Executor executor;
    /**
     * The cache holds one PlayerProfile instance per UUID, and every caller gets that same
     * instance; ProfileEconomy locks on it to change balances.
     */
    private final Map<UUID, PlayerProfile> cache = new ConcurrentHashMap<>();

    CachedProfileService(ProfileRepository repository, Executor executor) {
        this.repository = repository;
        this.executor = executor;
    }

    @Override
    public CompletableFuture<PlayerProfile> load(UUID uuid, String name) {
        return CompletableFuture.supplyAsync(() -> {
            // computeIfAbsent queries the repository only when the UUID is not yet cached, and
            // does so atomically per key, so two concurrent loads of one player share a single
            // profile rather than each reading storage.
            PlayerProfile profile = cache.computeIfAbsent(uuid,
                    id -> repository.find(id).orElseGet(() -> new PlayerProfile(id, name)));
            // A null name keeps the stored or cached name, and a non-null name overwrites it, even
            // on a profile that was already cached.
            if (name != null) {
                profile.setName(name);
            }
            return profile;
        }, executor);
    }

    @Override
    public Optional<PlayerProfile> getCached(UUID uuid) {
        return Optional.ofNullable(cache.get(uuid));
    }

    @Override
    public CompletableFuture<Void> save(UUID uuid) {
        // A player who is not cached has nothing to write, so the future completes at once.
        PlayerProfile profile = cache.get(uuid);
        return profile == null ? CompletableFuture.completedFuture(null)
                : CompletableFuture.runAsync(() -> repository.save(profile), executor);
    }

    @Override
    public CompletableFuture<Void> saveAll() {
        // The keys are read once when saveAll is called; the combined future fails if any single
        // save fails.
        return CompletableFuture.allOf(cache.keySet().stream().map(this::save).toArray(CompletableFuture[]::new));
    }

    @Override
    public CompletableFuture<Void> unload(UUID uuid) {
        // The entry is removed before the write starts, so getCached is already empty while the
        // save is still running.
        PlayerProfile profile = cache.remove(uuid);
        return profile == null ? CompletableFuture.completedFuture(null)
                : CompletableFuture.runAsync(() -> repository.save(profile), executor);
    }
}
