/*
 * The report service of a backend server: reasons come from the shared moderation catalog, filing
 * and listing reports are calls to the proxy, which keeps the reports.
 */
package net.torvaren.shared.network;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.torvaren.api.moderation.ReportService;

/** Reports filed through the proxy. */
public final class RemoteReports implements ReportService {

    private final ProxyLink link;
    /**
     * The shared catalog answers reasons() without a round trip to the proxy.
     */
    private final ModerationCatalog catalog;

    public RemoteReports(ProxyLink link, ModerationCatalog catalog) {
        this.link = link;
        this.catalog = catalog;
    }

    @Override
    public List<Reason> reasons() {
        // Synchronous and local: the list is whatever the catalog holds now, even when no route to
        // the proxy exists.
        return catalog.reasons();
    }

    @Override
    public CompletableFuture<Boolean> report(UUID reporter, UUID target, String reason) {
        JsonObject body = new JsonObject();
        // The UUIDs go as text, and a null reporter or target throws here before anything is sent.
        body.addProperty("reporter", reporter.toString());
        body.addProperty("target", target.toString());
        body.addProperty("reason", reason);
        // The target is passed as the player to avoid, so Route.choose takes another online player
        // or the bus, and the call fails with no route when the target is the only one online and
        // the bus is off.
        return link.call(NetworkCalls.Action.REPORT, body, target)
                .thenApply(answer -> NetworkCalls.flag(answer, "ok", true));
    }

    @Override
    public CompletableFuture<List<Report>> open() {
        return link.call(NetworkCalls.Action.REPORTS, new JsonObject()).thenApply(answer -> {
            List<Report> reports = new ArrayList<>();
            for (JsonObject entry : ModerationCatalog.objects(answer, "reports")) {
                // Each element of the "reports" array becomes one Report; text that is not a UUID
                // makes UUID.fromString throw and fails the whole list, and a missing "created"
                // gives 0.
                reports.add(new Report(NetworkCalls.text(entry.get("id")),
                        UUID.fromString(NetworkCalls.text(entry.get("reporter"))),
                        UUID.fromString(NetworkCalls.text(entry.get("target"))),
                        NetworkCalls.text(entry.get("reason")),
                        entry.has("created") ? entry.get("created").getAsLong() : 0L));
            }
            // The result is an unmodifiable copy.
            return List.copyOf(reports);
        });
    }
}
