/*
 * JSON documents by collection and id, read and written synchronously (callers run it off the
 * main thread).
 */
package net.torvaren.shared.storage;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Optional;

public interface DocumentStore {

    Optional<JsonObject> load(String collection, String id);

    void save(String collection, String id, JsonObject doc);

    void delete(String collection, String id);

    List<JsonObject> all(String collection);
}
