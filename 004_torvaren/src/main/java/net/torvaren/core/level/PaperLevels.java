/*
 * The LevelService over the profiles' level and XP while the levels system is on. A cached
 * profile is changed in place, any other is loaded, changed and saved.
 */
package net.torvaren.core.level;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.function.Function;

import net.torvaren.api.level.LevelService;
import net.torvaren.api.profile.PlayerProfile;
import net.torvaren.api.profile.ProfileService;
import net.torvaren.shared.config.CoreConfig;
import net.torvaren.shared.storage.ProfileRepository;

/** Levels and XP. */
@Singleton
public final class PaperLevels implements LevelService {

    private final CoreConfig config;
    private final ProfileService profiles;
    private final ProfileRepository repository;
    private final ExecutorService executor;

    @Inject
    public PaperLevels(CoreConfig config, ProfileService profiles, ProfileRepository repository, ExecutorService executor) {
        this.config = config;
        this.profiles = profiles;
        this.repository = repository;
        this.executor = executor;
    }

    /** The level service while the levels system runs. */
    public Optional<LevelService> service() {
        // The config is checked on each call rather than once, and the result is empty while
        // "levels" is off.
        return config.systemEnabled("levels") ? Optional.of(this) : Optional.empty();
    }

    @Override
    public CompletableFuture<Integer> level(UUID player) {
        // Reads also go through apply. For a player without a cached profile, a read loads, saves,
        // and creates a fresh profile if the repository has none.
        return apply(player, PlayerProfile::getLevel);
    }

    @Override
    public CompletableFuture<Long> xp(UUID player) {
        return apply(player, PlayerProfile::getXp);
    }

    @Override
    public CompletableFuture<Integer> addXp(UUID player, long amount) {
        // The Integer that comes back is whatever the profile's own addXp returns.
        return apply(player, profile -> profile.addXp(amount));
    }

    @Override
    public CompletableFuture<Void> setLevel(UUID player, int level) {
        // Setting a level resets XP to 0, so setLevel(7) leaves level 7 with 0 XP. The future
        // completes with null.
        return apply(player, profile -> {
            profile.setLevel(level);
            profile.setXp(0);
            return null;
        });
    }

    /**
     * Every operation runs on the injected executor, never on the caller's thread. It hands back
     * the change's result once that change has been applied.
     */
    private <T> CompletableFuture<T> apply(UUID player, Function<PlayerProfile, T> change) {
        return CompletableFuture.supplyAsync(() -> {
            Optional<PlayerProfile> cached = profiles.getCached(player);
            // The lock is the cached profile, so two changes to the same cached player do not
            // interleave. Uncached players all share the lock on this service, so their loads and
            // saves run one at a time.
            synchronized (cached.isPresent() ? cached.get() : this) {
                // When a profile is cached, the repository is not asked. A player found in neither
                // place gets a new profile with a null second argument.
                PlayerProfile profile = cached.or(() -> repository.find(player)).orElseGet(() -> new PlayerProfile(player, null));
                T result = change.apply(profile);
                // Only a profile that came from the repository or was newly created is saved here.
                // A cached profile is changed in place and not saved.
                if (cached.isEmpty()) {
                    repository.save(profile);
                }
                return result;
            }
        }, executor);
    }
}
