/*
 * The MONGO storage mode: profiles in the collection "profiles" keyed by UUID, documents in
 * "documents" keyed by collection and id, each holding its JSON as a BSON document.
 */
package net.torvaren.shared.storage;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bson.Document;
import org.bson.conversions.Bson;

/**
 * One MongoClient serves both collections and is released only by close.
 */
public final class MongoStorage implements ProfileStorage {

    private final MongoClient client;
    private final MongoCollection<Document> profiles;
    private final MongoCollection<Document> documents;

    public MongoStorage(String uri, String database) {
        this.client = MongoClients.create(uri);
        this.profiles = client.getDatabase(database).getCollection("profiles");
        this.documents = client.getDatabase(database).getCollection("documents");
    }

    @Override
    public Optional<JsonObject> loadProfile(UUID id) {
        // A profile's _id is its UUID string, and its JSON sits under "data"; json() returns only
        // that part.
        return Optional.ofNullable(profiles.find(Filters.eq("_id", id.toString())).first()).map(MongoStorage::json);
    }

    @Override
    public void saveProfile(UUID id, JsonObject profile) {
        // The stored document is replaced whole, and upsert inserts it when none exists, so the
        // same call both creates and updates.
        profiles.replaceOne(Filters.eq("_id", id.toString()),
                new Document("_id", id.toString()).append("data", Document.parse(profile.toString())), upsert());
    }

    @Override
    public List<UUID> profileIds() {
        // The distinct _id values are sorted as strings and then parsed; a _id that is not a UUID
        // makes UUID.fromString throw.
        return profiles.distinct("_id", String.class).into(new ArrayList<>()).stream().sorted().map(UUID::fromString).toList();
    }

    @Override
    public Optional<JsonObject> load(String collection, String id) {
        // Documents are matched by the pair of "collection" and "id" fields, not by _id.
        return Optional.ofNullable(documents.find(key(collection, id)).first()).map(MongoStorage::json);
    }

    @Override
    public void save(String collection, String id, JsonObject doc) {
        // The collection and id are stored beside "data" so that key, collections and entries can
        // query them. Document.parse turns the Gson JSON text into BSON.
        documents.replaceOne(key(collection, id), new Document("collection", collection).append("id", id)
                .append("data", Document.parse(doc.toString())), upsert());
    }

    @Override
    public void delete(String collection, String id) {
        documents.deleteOne(key(collection, id));
    }

    @Override
    public List<String> collections() {
        // Collection names come from the distinct "collection" values, sorted so they come back in
        // a fixed order.
        return documents.distinct("collection", String.class).into(new ArrayList<>()).stream().sorted().toList();
    }

    @Override
    public Map<String, JsonObject> entries(String collection) {
        Map<String, JsonObject> entries = new LinkedHashMap<>();
        // Entries follow the order the find returns them in, keyed by each document's "id" field.
        documents.find(Filters.eq("collection", collection))
                .forEach(document -> entries.put(document.getString("id"), json(document)));
        return entries;
    }

    @Override
    public void close() {
        client.close();
    }

    private static Bson key(String collection, String id) {
        return Filters.and(Filters.eq("collection", collection), Filters.eq("id", id));
    }

    private static ReplaceOptions upsert() {
        // A new options object is built on each call and sets upsert, so replaceOne inserts when
        // the key matches nothing.
        return new ReplaceOptions().upsert(true);
    }

    private static JsonObject json(Document document) {
        // Only the "data" subdocument is converted back, so _id, collection and id are not in the
        // returned JSON.
        return JsonParser.parseString(document.get("data", Document.class).toJson()).getAsJsonObject();
    }
}
