/*
 * Turns the core YAML config into a CoreConfig in two passes over one node tree. fillDefaults adds
 * every missing key, including one switch per system and per module, and reports whether anything
 * was added; read then parses the tree with the same defaults as fallbacks. The file is saved only
 * between those passes and only when a key was added, so user values stay as they are. I/O errors
 * surface as UncheckedIOException, and rejected values such as an unknown storage mode surface as
 * IllegalStateException naming the file.
 */
package net.torvaren.shared.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.torvaren.api.TorvarenSystems;
import net.torvaren.api.brand.Branding;
import net.torvaren.api.economy.Currency;

import org.spongepowered.configurate.CommentedConfigurationNode;
import org.spongepowered.configurate.ConfigurationNode;
import org.spongepowered.configurate.serialize.SerializationException;
import org.spongepowered.configurate.yaml.NodeStyle;
import org.spongepowered.configurate.yaml.YamlConfigurationLoader;

/**
 * Reads the core config file and fills in keys that are missing. Existing values
 * are never overwritten.
 */
public final class ConfigLoader {

    /**
     * Each default is used twice, once written by fillDefaults and once as the fallback in read,
     * so the saved file and the parsed config agree. 6379 is the standard Redis port.
     */
    private static final String DEFAULT_SERVER_ID = "unknown";
    private static final String DEFAULT_MONGO_URI = "mongodb://localhost:27017";
    private static final String DEFAULT_MONGO_DATABASE = "torvaren";
    private static final String DEFAULT_REDIS_HOST = "localhost";
    private static final int DEFAULT_REDIS_PORT = 6379;
    private static final String DEFAULT_LOCALE = "en";
    /**
     * Accepted in storage.mode alongside the StorageMode names and mapped to MYSQL.
     */
    private static final String MARIADB_ALIAS = "MARIADB";
    private static final List<String> DEFAULT_CURRENCIES =
            List.of(Currency.COINS.id(), Currency.GEMS.id());

    private ConfigLoader() {
        throw new AssertionError();
    }

    /**
     * Loads the config, creating it first if needed.
     *
     * @param file    path to the config file, may not exist yet
     * @param modules names of all available modules, each gets an on/off switch
     */
    public static CoreConfig load(Path file, Collection<String> modules) {
        try {
            // toAbsolutePath gives a bare name like config.yml the working directory as its
            // parent, so getParent is null only for a filesystem root, and the directories exist
            // before any save.
            Path directory = file.toAbsolutePath().getParent();
            if (directory != null) {
                Files.createDirectories(directory);
            }
            YamlConfigurationLoader loader = loaderFor(file);
            CommentedConfigurationNode root =
                    Files.exists(file) ? loader.load() : loader.createNode();
            // fillDefaults must run before read so that the tree holds every key. The save is
            // skipped when nothing was added, which leaves the file untouched.
            if (fillDefaults(root, modules)) {
                loader.save(root);
            }
            return read(root);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (IllegalArgumentException exception) {
            // Turns a rejected value, such as the one from the storage mode check, into an error
            // that names the file, e.g. "Invalid config.yml: storage.mode must be ...".
            throw new IllegalStateException("Invalid " + file.getFileName() + ": " + exception.getMessage(), exception);
        }
    }

    /**
     * Builds CoreConfig from a tree that fillDefaults has already completed. Each fallback mirrors
     * the default written there and applies only when a value is absent.
     */
    private static CoreConfig read(ConfigurationNode root) throws SerializationException {
        Branding fallback = Branding.DEFAULT;
        Branding branding = new Branding(
                root.node("branding", "name").getString(fallback.name()),
                root.node("branding", "primary-color").getString(fallback.primaryColor()),
                root.node("branding", "accent-color").getString(fallback.accentColor()),
                root.node("branding", "prefix").getString(fallback.prefix()),
                root.node("branding", "success-prefix").getString(fallback.successPrefix()),
                root.node("branding", "error-prefix").getString(fallback.errorPrefix()));

        // Keeps the listed order but drops repeats under Currency equality, so a list of coins,
        // gems, coins yields two currencies.
        List<Currency> currencies = new ArrayList<>();
        for (String id : root.node("economy", "currencies").getList(String.class, DEFAULT_CURRENCIES)) {
            Currency currency = Currency.of(id);
            if (!currencies.contains(currency)) {
                currencies.add(currency);
            }
        }
        // Without an economy.primary value the first listed currency becomes primary, e.g. gems
        // for a list of gems and coins, and COINS when the list is empty.
        Currency primary = Currency.of(root.node("economy", "primary")
                .getString(currencies.isEmpty() ? Currency.COINS.id() : currencies.getFirst().id()));

        // Every entry under modules is kept in file order, including names not passed to load,
        // with true as the fallback value.
        Map<String, Boolean> modules = new LinkedHashMap<>();
        root.node("modules").childrenMap()
                .forEach((key, node) -> modules.put(key.toString(), node.getBoolean(true)));

        // Systems are read the same way, so a system name that appears only in the file also
        // reaches CoreConfig.
        Map<String, Boolean> systems = new LinkedHashMap<>();
        root.node("systems").childrenMap()
                .forEach((key, node) -> systems.put(key.toString(), node.getBoolean(true)));

        return new CoreConfig(
                root.node("server-id").getString(DEFAULT_SERVER_ID),
                storageMode(root.node("storage", "mode").getString(CoreConfig.StorageMode.LOCAL.name())),
                root.node("storage", "mongo", "uri").getString(DEFAULT_MONGO_URI),
                root.node("storage", "mongo", "database").getString(DEFAULT_MONGO_DATABASE),
                root.node("redis", "enabled").getBoolean(false),
                root.node("redis", "host").getString(DEFAULT_REDIS_HOST),
                root.node("redis", "port").getInt(DEFAULT_REDIS_PORT),
                root.node("redis", "password").getString(""),
                root.node("locale", "default").getString(DEFAULT_LOCALE),
                branding, currencies, primary, modules, systems,
                root.node("compatibility", "auto-detect").getBoolean(true),
                readSql(root.node("storage")));
    }

    /**
     * Trims and upper-cases with Locale.ROOT, so " sqlite " becomes SQLITE on any JVM locale. A
     * Turkish default locale would otherwise turn the i into a dotted capital and miss the
     * constant.
     */
    private static CoreConfig.StorageMode storageMode(String value) {
        String normalized = value.trim().toUpperCase(Locale.ROOT);
        if (normalized.equals(MARIADB_ALIAS)) {
            // MARIADB is an alias for MYSQL.
            return CoreConfig.StorageMode.MYSQL;
        }
        try {
            return CoreConfig.StorageMode.valueOf(normalized);
        } catch (IllegalArgumentException exception) {
            // The message keeps the raw value, spaces included, and load wraps this into an
            // IllegalStateException with the file name.
            throw new IllegalArgumentException("storage.mode must be LOCAL, MONGO, MYSQL, MARIADB or SQLITE, not '"
                    + value + "'", exception);
        }
    }

    /**
     * Reads the MySQL block and the SQLite file path with SqlSettings.DEFAULT as fallback.
     * Properties keep file order and skip entries whose getString is null.
     */
    private static SqlSettings readSql(ConfigurationNode storage) {
        SqlSettings fallback = SqlSettings.DEFAULT;
        ConfigurationNode mysql = storage.node("mysql");
        Map<String, String> properties = new LinkedHashMap<>();
        mysql.node("properties").childrenMap().forEach((key, node) -> {
            String value = node.getString();
            if (value != null) {
                properties.put(key.toString(), value);
            }
        });
        return new SqlSettings(
                mysql.node("host").getString(fallback.host()),
                mysql.node("port").getInt(fallback.port()),
                mysql.node("database").getString(fallback.database()),
                mysql.node("username").getString(fallback.username()),
                mysql.node("password").getString(fallback.password()),
                mysql.node("pool-size").getInt(fallback.poolSize()),
                properties,
                storage.node("sqlite", "file").getString(fallback.sqliteFile()));
    }

    /**
     * Every setter is combined with |=, which unlike || always evaluates its right side, so an
     * earlier missing key does not stop the later keys from being filled.
     */
    private static boolean fillDefaults(ConfigurationNode root, Collection<String> modules)
            throws SerializationException {
        Branding branding = Branding.DEFAULT;
        boolean changed = false;

        changed |= setIfAbsent(root.node("server-id"), DEFAULT_SERVER_ID);
        changed |= setIfAbsent(root.node("storage", "mode"), CoreConfig.StorageMode.LOCAL.name());
        changed |= setIfAbsent(root.node("storage", "mongo", "uri"), DEFAULT_MONGO_URI);
        changed |= setIfAbsent(root.node("storage", "mongo", "database"), DEFAULT_MONGO_DATABASE);
        SqlSettings sql = SqlSettings.DEFAULT;
        changed |= setIfAbsent(root.node("storage", "mysql", "host"), sql.host());
        changed |= setIfAbsent(root.node("storage", "mysql", "port"), sql.port());
        changed |= setIfAbsent(root.node("storage", "mysql", "database"), sql.database());
        changed |= setIfAbsent(root.node("storage", "mysql", "username"), sql.username());
        changed |= setIfAbsent(root.node("storage", "mysql", "password"), sql.password());
        changed |= setIfAbsent(root.node("storage", "mysql", "pool-size"), sql.poolSize());
        // The properties map is written as a whole only when the properties key is absent; an
        // existing section, even an empty one, is left as it is.
        changed |= setIfAbsent(root.node("storage", "mysql", "properties"), sql.properties());
        changed |= setIfAbsent(root.node("storage", "sqlite", "file"), sql.sqliteFile());
        changed |= setIfAbsent(root.node("redis", "enabled"), false);
        changed |= setIfAbsent(root.node("redis", "host"), DEFAULT_REDIS_HOST);
        changed |= setIfAbsent(root.node("redis", "port"), DEFAULT_REDIS_PORT);
        changed |= setIfAbsent(root.node("redis", "password"), "");
        changed |= setIfAbsent(root.node("locale", "default"), DEFAULT_LOCALE);

        changed |= setIfAbsent(root.node("branding", "name"), branding.name());
        changed |= setIfAbsent(root.node("branding", "primary-color"), branding.primaryColor());
        changed |= setIfAbsent(root.node("branding", "accent-color"), branding.accentColor());
        changed |= setIfAbsent(root.node("branding", "prefix"), branding.prefix());
        changed |= setIfAbsent(root.node("branding", "success-prefix"), branding.successPrefix());
        changed |= setIfAbsent(root.node("branding", "error-prefix"), branding.errorPrefix());

        // Handled apart from setIfAbsent because the list is written through setList with its
        // String element type.
        ConfigurationNode currencies = root.node("economy", "currencies");
        if (currencies.virtual()) {
            currencies.setList(String.class, DEFAULT_CURRENCIES);
            changed = true;
        }
        // Defaults to the id of the first default currency, COINS.
        changed |= setIfAbsent(root.node("economy", "primary"), DEFAULT_CURRENCIES.getFirst());
        changed |= setIfAbsent(root.node("compatibility", "auto-detect"), true);

        // Adds one switch per known system and per module passed to load. Switches for names no
        // longer passed stay in the file, because nothing here removes keys.
        for (String system : TorvarenSystems.ALL) {
            changed |= setIfAbsent(root.node("systems", system), true);
        }
        for (String module : modules) {
            changed |= setIfAbsent(root.node("modules", module), true);
        }
        return changed;
    }

    /**
     * A virtual node has no value in the tree yet. set attaches it, and the true result is how
     * fillDefaults learns the file must be saved.
     */
    private static boolean setIfAbsent(ConfigurationNode node, Object value)
            throws SerializationException {
        if (!node.virtual()) {
            return false;
        }
        node.set(value);
        return true;
    }

    /**
     * Block style with two-space indentation, the same settings StaffModeSettings uses.
     */
    private static YamlConfigurationLoader loaderFor(Path file) {
        return YamlConfigurationLoader.builder()
                .path(file)
                .nodeStyle(NodeStyle.BLOCK)
                .indent(2)
                .build();
    }
}
