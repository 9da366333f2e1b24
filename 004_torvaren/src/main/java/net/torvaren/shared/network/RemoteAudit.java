/*
 * The audit service of a backend server. Every entry goes into the local audit service. With
 * storage shared by the network (MYSQL, MONGO) that already is the network's log; otherwise the
 * entry is also sent to the proxy, and the latest entries are read from the proxy, falling back to
 * the local ones when it cannot be reached.
 */
package net.torvaren.shared.network;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.torvaren.api.admin.AuditService;

/** Audit entries kept locally and, without shared storage, by the proxy. */
public final class RemoteAudit implements AuditService {

    private final AuditService local;
    private final ProxyLink link;
    private final boolean shared;

    public RemoteAudit(AuditService local, ProxyLink link, boolean shared) {
        this.local = local;
        this.link = link;
        this.shared = shared;
    }

    @Override
    public CompletableFuture<Void> record(Entry entry) {
        var stored = local.record(entry);
        if (shared) {
            return stored;
        }
        // The local copy counts; a proxy that cannot be reached only misses this entry.
        return stored.thenCompose(ignored -> link.call(NetworkCalls.Action.AUDIT_RECORD, json(entry))
                .handle((answer, error) -> null));
    }

    @Override
    public CompletableFuture<List<Entry>> recent(int limit) {
        if (shared) {
            return local.recent(limit);
        }
        JsonObject body = new JsonObject();
        body.addProperty("limit", limit);
        return link.call(NetworkCalls.Action.AUDIT_RECENT, body)
                .thenApply(RemoteAudit::entries)
                .exceptionallyCompose(error -> local.recent(limit));
    }

    private static JsonObject json(Entry entry) {
        JsonObject json = new JsonObject();
        json.addProperty("time", entry.time());
        json.addProperty("server", entry.server());
        json.addProperty("actor", entry.actor() == null ? null : entry.actor().toString());
        json.addProperty("action", entry.action());
        json.addProperty("detail", entry.detail());
        return json;
    }

    private static List<Entry> entries(JsonObject answer) {
        List<Entry> entries = new ArrayList<>();
        for (JsonObject entry : ModerationCatalog.objects(answer, "entries")) {
            String actor = NetworkCalls.text(entry.get("actor"));
            entries.add(new Entry(entry.has("time") ? entry.get("time").getAsLong() : 0L,
                    NetworkCalls.text(entry.get("server")),
                    actor.isEmpty() ? null : UUID.fromString(actor),
                    NetworkCalls.text(entry.get("action")),
                    NetworkCalls.text(entry.get("detail"))));
        }
        return List.copyOf(entries);
    }
}
