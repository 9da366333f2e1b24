/*
 * The punishment templates of a backend server: the list comes from the shared moderation catalog,
 * punishing with a template is a call to the proxy, which issues the punishment.
 */
package net.torvaren.shared.network;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.torvaren.api.moderation.PunishmentTemplates;

/** Punishment templates applied through the proxy. */
public final class RemoteTemplates implements PunishmentTemplates {

    private final ProxyLink link;
    private final ModerationCatalog catalog;

    public RemoteTemplates(ProxyLink link, ModerationCatalog catalog) {
        this.link = link;
        this.catalog = catalog;
    }

    @Override
    public List<Template> templates() {
        return catalog.templates();
    }

    @Override
    public CompletableFuture<Boolean> apply(UUID staff, UUID target, String template) {
        JsonObject body = new JsonObject();
        body.addProperty("staff", staff.toString());
        body.addProperty("target", target.toString());
        body.addProperty("template", template);
        // The target may be kicked or banned by this very call, so he does not carry it.
        return link.call(NetworkCalls.Action.PUNISH, body, target)
                .thenApply(answer -> NetworkCalls.flag(answer, "ok", true));
    }
}
