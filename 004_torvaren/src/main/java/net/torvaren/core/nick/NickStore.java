/*
 * Keeps each player's nick, his auto-nick choice and when he was last seen in the shared document
 * store, so a nick follows him to every server and stays claimed until claim-expiry-days pass
 * without him on any server.
 */
package net.torvaren.core.nick;

import com.google.gson.JsonObject;

import java.util.Optional;
import java.util.UUID;

import net.torvaren.shared.storage.DocumentStore;

/**
 * Stores one document per player in the "nicks" collection, keyed by the uuid string.
 */
public final class NickStore {

    static final String COLLECTION = "nicks";

    private final DocumentStore documents;

    public NickStore(DocumentStore documents) {
        this.documents = documents;
    }

    public record Entry(UUID uuid, String name, String nick, boolean auto, long lastSeen) {

        /**
         * The record is immutable, so the with and seen methods return changed copies for save to
         * write.
         */
        Entry withNick(String value) {
            return new Entry(uuid, name, value, auto, lastSeen);
        }

        Entry withAuto(boolean value) {
            return new Entry(uuid, name, nick, value, lastSeen);
        }

        Entry seen(long now) {
            return new Entry(uuid, name, nick, auto, now);
        }
    }

    public Optional<Entry> load(UUID uuid) {
        // Empty when the player has no document yet.
        return documents.load(COLLECTION, uuid.toString()).map(NickStore::read);
    }

    public void save(Entry entry) {
        JsonObject doc = new JsonObject();
        doc.addProperty("uuid", entry.uuid().toString());
        doc.addProperty("name", entry.name());
        // A null nick is left out of the document, and read turns a missing nick back into null.
        if (entry.nick() != null) {
            doc.addProperty("nick", entry.nick());
        }
        doc.addProperty("auto", entry.auto());
        doc.addProperty("last-seen", entry.lastSeen());
        documents.save(COLLECTION, entry.uuid().toString(), doc);
    }

    /**
     * Every document in the collection is read on each call, and the asking player's own document
     * is skipped. Because && binds tighter than ||, a matching real name always counts as a claim.
     * A matching nick counts only if its owner was seen within expiryMillis. With a 30-day expiry,
     * a nick last seen 31 days ago is free, but that player's real name is not.
     */
    public Optional<Entry> claimant(String name, UUID asking, long now, long expiryMillis) {
        return documents.all(COLLECTION).stream().map(NickStore::read)
                .filter(entry -> !entry.uuid().equals(asking))
                .filter(entry -> name.equalsIgnoreCase(entry.name())
                        || name.equalsIgnoreCase(entry.nick()) && now - entry.lastSeen() < expiryMillis)
                .findFirst();
    }

    private static Entry read(JsonObject doc) {
        // A missing uuid throws. Other missing fields fall back to an empty name, no nick, no auto
        // and a last-seen of 0, which makes any stored nick count as expired.
        return new Entry(UUID.fromString(doc.get("uuid").getAsString()),
                doc.has("name") ? doc.get("name").getAsString() : "",
                doc.has("nick") ? doc.get("nick").getAsString() : null,
                doc.has("auto") && doc.get("auto").getAsBoolean(),
                doc.has("last-seen") ? doc.get("last-seen").getAsLong() : 0L);
    }
}
