/*
 * The network's audit log: what staff and systems did, recorded with actor, action and detail, and
 * read back newest first.
 */
package net.torvaren.api.admin;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * Records and lists audit entries.
 */
public interface AuditService {

    /**
     * One audit entry.
     *
     * @param time   epoch milliseconds
     * @param server the server it happened on
     * @param actor  who acted; null for the console or a system
     * @param action what was done, for example {@code punish}
     * @param detail free text
     */
    record Entry(long time, String server, UUID actor, String action, String detail) {
    }

    /**
     * Record an entry.
     *
     * @param entry the entry
     * @return completes once stored
     */
    CompletableFuture<Void> record(Entry entry);

    /**
     * The latest entries, newest first.
     *
     * @param limit the most entries to return
     * @return the entries
     */
    CompletableFuture<List<Entry>> recent(int limit);
}
