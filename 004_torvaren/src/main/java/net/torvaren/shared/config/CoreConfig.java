/*
 * The parsed config.yml that ConfigLoader builds: server id, storage and Redis settings, locale,
 * branding, currencies and the system and module switches. Switches missing from the file count
 * as on.
 */
package net.torvaren.shared.config;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.torvaren.api.brand.Branding;
import net.torvaren.api.economy.Currency;

public record CoreConfig(
        String serverId,
        StorageMode storageMode,
        String mongoUri,
        String mongoDatabase,
        boolean redisEnabled,
        String redisHost,
        int redisPort,
        String redisPassword,
        String defaultLocale,
        Branding branding,
        List<Currency> currencies,
        Currency primaryCurrency,
        Map<String, Boolean> modules,
        Map<String, Boolean> systems,
        boolean autoDetectConflicts,
        SqlSettings sql) {

    /** Where profiles, balances and documents are kept. */
    public enum StorageMode { LOCAL, SQLITE, MYSQL, MONGO }

    public CoreConfig {
        currencies = List.copyOf(currencies);
        modules = Collections.unmodifiableMap(new LinkedHashMap<>(modules));
        systems = Collections.unmodifiableMap(new LinkedHashMap<>(systems));
    }

    public boolean systemEnabled(String system) {
        return systems.getOrDefault(system, true);
    }

    public boolean moduleEnabled(String module) {
        return modules.getOrDefault(module, true);
    }

    /** The same config with another storage mode, used to open a second backend for migrate. */
    public CoreConfig withStorageMode(StorageMode mode) {
        return new CoreConfig(serverId, mode, mongoUri, mongoDatabase, redisEnabled, redisHost, redisPort,
                redisPassword, defaultLocale, branding, currencies, primaryCurrency, modules, systems,
                autoDetectConflicts, sql);
    }
}
