/*
 * One storage backend (the storage.mode of config.yml): profiles as JSON objects keyed by UUID,
 * balances inside them, and documents by collection and id. create opens the configured backend.
 */
package net.torvaren.shared.storage;

import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.torvaren.shared.config.CoreConfig;

public interface ProfileStorage extends DocumentStore, AutoCloseable {

    static ProfileStorage create(CoreConfig config, Path dataDirectory) {
        return switch (config.storageMode()) {
            case LOCAL -> new LocalStorage(dataDirectory.resolve("data"));
            case SQLITE -> SqlStorage.sqlite(dataDirectory.resolve(config.sql().sqliteFile()));
            case MYSQL -> SqlStorage.mysql(config.sql());
            case MONGO -> new MongoStorage(config.mongoUri(), config.mongoDatabase());
        };
    }

    Optional<JsonObject> loadProfile(UUID id);

    void saveProfile(UUID id, JsonObject profile);

    List<UUID> profileIds();

    List<String> collections();

    /** The documents of a collection by id. */
    Map<String, JsonObject> entries(String collection);

    @Override
    default List<JsonObject> all(String collection) {
        return List.copyOf(entries(collection).values());
    }

    @Override
    void close();
}
