/*
 * DataStorage for other plugins over the configured storage: JSON object text by collection and
 * key, read and written on the executor.
 */
package net.torvaren.shared.platform;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.torvaren.api.storage.DataStorage;
import net.torvaren.shared.storage.DocumentStore;

final class LocalDataStorage implements DataStorage {

    private final DocumentStore documents;
    private final Executor executor;

    LocalDataStorage(DocumentStore documents, Executor executor) {
        this.documents = documents;
        this.executor = executor;
    }

    @Override
    public CompletableFuture<Optional<String>> load(String collection, String key) {
        return CompletableFuture.supplyAsync(() -> documents.load(collection, key).map(JsonObject::toString), executor);
    }

    @Override
    public CompletableFuture<Void> save(String collection, String key, String json) {
        // Parsed before going async, so text that is not a JSON object fails the caller at once.
        JsonObject document = JsonParser.parseString(json).getAsJsonObject();
        return CompletableFuture.runAsync(() -> documents.save(collection, key, document), executor);
    }

    @Override
    public CompletableFuture<Void> delete(String collection, String key) {
        return CompletableFuture.runAsync(() -> documents.delete(collection, key), executor);
    }
}
