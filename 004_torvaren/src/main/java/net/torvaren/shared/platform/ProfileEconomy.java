/*
 * The economy over the balances kept in player profiles, with the currencies of config.yml. A
 * player on this server is changed in his cached profile (saved with it); anyone else is loaded
 * from storage, changed and saved at once.
 */
package net.torvaren.shared.platform;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Function;

import net.torvaren.api.economy.Currency;
import net.torvaren.api.economy.EconomyService;
import net.torvaren.api.profile.PlayerProfile;
import net.torvaren.api.profile.ProfileService;
import net.torvaren.shared.config.CoreConfig;
import net.torvaren.shared.storage.ProfileRepository;

final class ProfileEconomy implements EconomyService {

    private final CoreConfig config;
    private final ProfileService profiles;
    private final ProfileRepository repository;
    private final Executor executor;
    /**
     * One shared lock for every player who is not cached, so two changes that each load, change
     * and save through storage cannot interleave on this server.
     */
    private final Object offline = new Object();

    ProfileEconomy(CoreConfig config, ProfileService profiles, ProfileRepository repository, Executor executor) {
        this.config = config;
        this.profiles = profiles;
        this.repository = repository;
        this.executor = executor;
    }

    @Override
    public boolean enabled() {
        // The economy switch is read from the config on each call.
        return config.systemEnabled("economy");
    }

    @Override
    public List<Currency> currencies() {
        return config.currencies();
    }

    @Override
    public Currency primaryCurrency() {
        return config.primaryCurrency();
    }

    @Override
    public Optional<Currency> currency(String id) {
        // The id is trimmed and compared without case, so " Coins" matches "coins"; the first
        // match wins, and a null id throws.
        return config.currencies().stream().filter(currency -> currency.id().equalsIgnoreCase(id.trim())).findFirst();
    }

    @Override
    public CompletableFuture<Long> balance(UUID player, Currency currency) {
        return apply(player, profile -> profile.balance(currency));
    }

    @Override
    public CompletableFuture<Long> deposit(UUID player, Currency currency, long amount) {
        return apply(player, profile -> {
            // The amount is added as given and the new balance is read back; for example, 100 plus
            // 25 returns 125.
            profile.setBalance(currency, profile.balance(currency) + amount);
            return profile.balance(currency);
        });
    }

    @Override
    public CompletableFuture<Boolean> withdraw(UUID player, Currency currency, long amount) {
        return apply(player, profile -> {
            // With a balance of 50, withdrawing 80 gives false and leaves 50, while withdrawing 30
            // leaves 20 and gives true.
            if (profile.balance(currency) < amount) {
                return false;
            }
            profile.setBalance(currency, profile.balance(currency) - amount);
            return true;
        });
    }

    @Override
    public CompletableFuture<Long> set(UUID player, Currency currency, long amount) {
        return apply(player, profile -> {
            // Returns the amount it was given rather than reading the balance back.
            profile.setBalance(currency, amount);
            return amount;
        });
    }

    /**
     * All four operations route through here on the executor, so each call's result arrives in a
     * future, and a change function always sees a profile it alone is changing.
     */
    private <T> CompletableFuture<T> apply(UUID player, Function<PlayerProfile, T> change) {
        return CompletableFuture.supplyAsync(() -> {
            Optional<PlayerProfile> cached = profiles.getCached(player);
            if (cached.isPresent()) {
                // The lock is the cached instance itself, the same object CachedProfileService
                // hands out, so changes to one online player run one after another; nothing is
                // saved here, and the change reaches storage when the profile is saved or
                // unloaded.
                synchronized (cached.get()) {
                    return change.apply(cached.get());
                }
            }
            synchronized (offline) {
                // A player with no stored profile starts from a new one with a null name; because
                // of the save that follows, even a balance query stores that profile.
                PlayerProfile profile = repository.find(player).orElseGet(() -> new PlayerProfile(player, null));
                T result = change.apply(profile);
                // Saved inside the lock, so the next change to a player who is not cached reads
                // this result.
                repository.save(profile);
                return result;
            }
        }, executor);
    }
}
