/*
 * Documents other plugins keep in the network's storage: JSON text under a collection and a key,
 * in whatever storage mode the server runs.
 */
package net.torvaren.api.storage;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

/**
 * JSON documents by collection and key.
 */
public interface DataStorage {

    /**
     * @return the document, if stored
     */
    CompletableFuture<Optional<String>> load(String collection, String key);

    /**
     * Store or replace a document.
     */
    CompletableFuture<Void> save(String collection, String key, String json);

    CompletableFuture<Void> delete(String collection, String key);
}
