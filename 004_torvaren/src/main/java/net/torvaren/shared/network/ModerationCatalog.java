/*
 * The report reasons and punishment templates the proxy defines, fetched with one CATALOG call and
 * kept for five minutes. Until the first answer both lists are empty and the catalog is stale; a
 * failed refresh keeps the old lists, so the next join tries again.
 */
package net.torvaren.shared.network;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import net.torvaren.api.moderation.PunishmentTemplates;
import net.torvaren.api.moderation.ReportService;

/** The moderation catalog of the proxy. */
public final class ModerationCatalog {

    /** How long a fetched catalog stays fresh. */
    public static final Duration MAX_AGE = Duration.ofMinutes(5);

    private final ProxyLink link;
    private final Clock clock;
    private final AtomicBoolean refreshing = new AtomicBoolean();
    private volatile List<ReportService.Reason> reasons = List.of();
    private volatile List<PunishmentTemplates.Template> templates = List.of();
    private volatile Instant loaded;

    public ModerationCatalog(ProxyLink link, Clock clock) {
        this.link = link;
        this.clock = clock;
    }

    public List<ReportService.Reason> reasons() {
        return reasons;
    }

    public List<PunishmentTemplates.Template> templates() {
        return templates;
    }

    /** @return whether the catalog was never fetched or is older than {@link #MAX_AGE} */
    public boolean stale() {
        var at = loaded;
        return at == null || clock.instant().isAfter(at.plus(MAX_AGE));
    }

    public void refreshWhenStale() {
        if (stale()) {
            refresh();
        }
    }

    /**
     * Fetch the catalog; a call already under way is not repeated.
     *
     * @return completes when the answer is taken in or the call failed
     */
    public CompletableFuture<Void> refresh() {
        if (!refreshing.compareAndSet(false, true)) {
            return CompletableFuture.completedFuture(null);
        }
        return link.call(NetworkCalls.Action.CATALOG, new JsonObject())
                .thenAccept(this::accept)
                .handle((ignored, error) -> {
                    refreshing.set(false);
                    return null;
                });
    }

    private void accept(JsonObject answer) {
        List<ReportService.Reason> newReasons = new ArrayList<>();
        for (JsonObject entry : objects(answer, "reasons")) {
            newReasons.add(new ReportService.Reason(NetworkCalls.text(entry.get("id")),
                    NetworkCalls.text(entry.get("name")), NetworkCalls.text(entry.get("icon"))));
        }
        List<PunishmentTemplates.Template> newTemplates = new ArrayList<>();
        for (JsonObject entry : objects(answer, "templates")) {
            newTemplates.add(new PunishmentTemplates.Template(NetworkCalls.text(entry.get("id")),
                    NetworkCalls.text(entry.get("name")), NetworkCalls.text(entry.get("icon"))));
        }
        reasons = List.copyOf(newReasons);
        templates = List.copyOf(newTemplates);
        loaded = clock.instant();
    }

    /** The objects of an array under key; missing keys and other elements are skipped. */
    static List<JsonObject> objects(JsonObject body, String key) {
        List<JsonObject> objects = new ArrayList<>();
        JsonElement array = body.get(key);
        if (array != null && array.isJsonArray()) {
            for (JsonElement element : array.getAsJsonArray()) {
                if (element.isJsonObject()) {
                    objects.add(element.getAsJsonObject());
                }
            }
        }
        return objects;
    }
}
