/*
 * The audit log of this server's storage: each entry is a document in the collection "audit";
 * recent returns the newest first.
 */
package net.torvaren.shared.platform;

import com.google.gson.Gson;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.torvaren.api.admin.AuditService;
import net.torvaren.shared.storage.DocumentStore;

final class LocalAudit implements AuditService {

    private static final String COLLECTION = "audit";
    private static final Gson GSON = new Gson();

    private final DocumentStore documents;
    private final Executor executor;

    LocalAudit(DocumentStore documents, Executor executor) {
        this.documents = documents;
        this.executor = executor;
    }

    @Override
    public CompletableFuture<Void> record(Entry entry) {
        // The key is the entry time, a dash and a random UUID, so two entries at time 42 get
        // different keys such as "42-<uuid1>" and "42-<uuid2>", and neither overwrites the other.
        return CompletableFuture.runAsync(() -> documents.save(COLLECTION, entry.time() + "-" + UUID.randomUUID(),
                GSON.toJsonTree(entry).getAsJsonObject()), executor);
    }

    @Override
    public CompletableFuture<List<Entry>> recent(int limit) {
        // Every call reads the whole collection and sorts it newest first before cutting it to the
        // limit; a negative limit is raised to 0, giving an empty list.
        return CompletableFuture.supplyAsync(() -> documents.all(COLLECTION).stream()
                .map(json -> GSON.fromJson(json, Entry.class))
                .sorted(Comparator.comparingLong(Entry::time).reversed())
                .limit(Math.max(0, limit))
                .toList(), executor);
    }
}
