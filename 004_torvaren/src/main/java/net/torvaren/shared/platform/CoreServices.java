/*
 * Starts and holds the services every part of TorvarenCore shares: the storage backend of the
 * configured mode, profiles, economy, locale and text, the event and message buses, documents and
 * data storage, audit and punishments. torvaren assembles the public facade from them and the
 * network singletons; close stops the bus and the storage.
 */
package net.torvaren.shared.platform;

import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import net.torvaren.api.Torvaren;
import net.torvaren.api.admin.AuditService;
import net.torvaren.api.economy.EconomyService;
import net.torvaren.api.event.EventBus;
import net.torvaren.api.locale.LocaleService;
import net.torvaren.api.messaging.MessageBus;
import net.torvaren.api.profile.ProfileService;
import net.torvaren.api.server.GameStateService;
import net.torvaren.api.server.NetworkConnector;
import net.torvaren.api.server.ServerDirectory;
import net.torvaren.api.server.ServerStatusService;
import net.torvaren.api.storage.DataStorage;
import net.torvaren.shared.config.CoreConfig;
import net.torvaren.shared.storage.DocumentStore;
import net.torvaren.shared.storage.ProfileRepository;
import net.torvaren.shared.storage.ProfileStorage;
import net.torvaren.shared.text.TextFormatter;

/**
 * Owns the storage and the message bus, which close() shuts down; it is built only through start.
 */
public final class CoreServices implements AutoCloseable {

    private final CoreConfig config;
    private final ProfileStorage storage;
    private final ProfileRepository repository;
    private final TextFormatter formatter;
    private final LocaleService locale;
    private final CachedProfileService profiles;
    private final EconomyService economy;
    private final EventBus events;
    private final MessageBus messageBus;
    private final DataStorage dataStorage;
    private final AuditService audit;
    private final LocalPunishments punishments;

    /**
     * The order of the fields matters: storage comes before the repository and the three document
     * services that share it, the formatter before the locale service, and the profile cache
     * before the economy that reads it.
     */
    private CoreServices(CoreConfig config, Path dataDirectory, ExecutorService executor) {
        this.config = config;
        // One storage object backs the repository, documents(), the data storage, the audit log
        // and punishments, so all of them read and write the same backend.
        this.storage = ProfileStorage.create(config, dataDirectory);
        this.repository = new ProfileRepository(storage);
        this.formatter = new TextFormatter(config.branding());
        // Locale.forLanguageTag does not throw on a malformed tag, so a bad defaultLocale value
        // yields a locale with empty fields rather than an error.
        this.locale = new YamlLocaleService(dataDirectory, Locale.forLanguageTag(config.defaultLocale()), formatter);
        this.profiles = new CachedProfileService(repository, executor);
        // The economy receives both the cache and the repository, because it changes a cached
        // player in memory and anyone else directly in storage.
        this.economy = new ProfileEconomy(config, profiles, repository, executor);
        this.events = new SimpleEventBus();
        // With Redis off, messages stay inside this server and carry serverId as their source.
        this.messageBus = config.redisEnabled() ? new RedisMessageBus(config) : new LocalMessageBus(config.serverId());
        // The data storage, audit log and punishments all run their storage work on the same
        // executor as the profiles.
        this.dataStorage = new LocalDataStorage(storage, executor);
        this.audit = new LocalAudit(storage, executor);
        this.punishments = new LocalPunishments(storage, executor);
    }

    /** Opens the storage of the configured mode and builds every service on the given executor. */
    public static CoreServices start(CoreConfig config, Path dataDirectory, ExecutorService executor) {
        // Any failure while opening storage or building a service is thrown from here, and no
        // instance is returned.
        return new CoreServices(config, dataDirectory, executor);
    }

    public LocaleService locale() {
        return locale;
    }

    public ProfileRepository repository() {
        return repository;
    }

    public ProfileService profiles() {
        return profiles;
    }

    public EconomyService economy() {
        return economy;
    }

    public MessageBus messageBus() {
        return messageBus;
    }

    public EventBus events() {
        return events;
    }

    public TextFormatter formatter() {
        return formatter;
    }

    /**
     * This is the same object as the storage, exposed through its DocumentStore type.
     */
    public DocumentStore documents() {
        return storage;
    }

    public DataStorage dataStorage() {
        return dataStorage;
    }

    public AuditService auditService() {
        return audit;
    }

    /** The public facade over these services and the given network singletons. */
    public Torvaren torvaren(ServerDirectory directory, ServerStatusService status, GameStateService gameState,
                             NetworkConnector connector) {
        // Only the config entries whose value is true become system names; for example
        // {economy=true, chat=false} gives {economy}.
        Set<String> systems = config.systems().entrySet().stream().filter(Map.Entry::getValue)
                .map(Map.Entry::getKey).collect(Collectors.toUnmodifiableSet());
        // The audit service, data storage and repository are not part of the facade; callers reach
        // those through the accessors here.
        return new CoreTorvaren(config.serverId(), config.branding(), profiles, economy, locale, messageBus,
                directory, status, gameState, connector, punishments, events, systems);
    }

    @Override
    public void close() {
        // Only a bus that is AutoCloseable is closed, and it is closed before the storage.
        if (messageBus instanceof AutoCloseable closeable) {
            try {
                closeable.close();
            } catch (Exception exception) {
                // A checked exception from the bus is rethrown unchecked, which ends close()
                // before storage.close() is reached.
                throw new IllegalStateException(exception);
            }
        }
        storage.close();
    }
}
