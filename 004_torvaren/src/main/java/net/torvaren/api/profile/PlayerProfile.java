/*
 * The stored data of one player: name, locale tag, level and XP towards the next level, and a
 * balance per currency id. Fields are safe to read from any thread; the profile service saves
 * them.
 */
package net.torvaren.api.profile;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.torvaren.api.economy.Currency;

/**
 * A player's profile.
 */
public final class PlayerProfile {

    /** XP needed per level: level n needs n times this to reach n + 1. */
    public static final long XP_PER_LEVEL = 100L;

    private final UUID uuid;
    private volatile String name;
    private volatile String locale;
    private volatile int level = 1;
    private volatile long xp;
    private final Map<String, Long> balances = new ConcurrentHashMap<>();

    public PlayerProfile(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the locale tag, for example {@code en-US}; null until the client reported one
     */
    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = Math.max(1, level);
    }

    /**
     * @return the XP gathered towards the next level
     */
    public long getXp() {
        return xp;
    }

    public void setXp(long xp) {
        this.xp = Math.max(0, xp);
    }

    /**
     * @return the XP the next level needs in all
     */
    public long xpForNextLevel() {
        return XP_PER_LEVEL * level;
    }

    /**
     * Add XP, rising as many levels as it fills.
     *
     * @return the level afterwards
     */
    public synchronized int addXp(long amount) {
        long total = Math.max(0, xp + amount);
        while (total >= xpForNextLevel()) {
            total -= xpForNextLevel();
            level++;
        }
        xp = total;
        return level;
    }

    public long balance(Currency currency) {
        return balances.getOrDefault(currency.id(), 0L);
    }

    public void setBalance(Currency currency, long amount) {
        balances.put(currency.id(), amount);
    }

    /**
     * @return the balances by currency id, a live view for storage
     */
    public Map<String, Long> balances() {
        return balances;
    }
}
