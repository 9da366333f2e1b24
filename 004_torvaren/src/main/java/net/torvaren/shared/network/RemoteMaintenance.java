/*
 * Maintenance of a backend server: the proxy holds the network's maintenance switch, so reading
 * and switching it are calls to the proxy.
 */
package net.torvaren.shared.network;

import com.google.gson.JsonObject;

import java.util.concurrent.CompletableFuture;

import net.torvaren.api.admin.MaintenanceService;

/** Maintenance through the proxy. */
public final class RemoteMaintenance implements MaintenanceService {

    private final ProxyLink link;

    public RemoteMaintenance(ProxyLink link) {
        this.link = link;
    }

    @Override
    public CompletableFuture<Boolean> active() {
        return link.call(NetworkCalls.Action.MAINTENANCE, new JsonObject())
                .thenApply(answer -> NetworkCalls.flag(answer, "active", false));
    }

    @Override
    public CompletableFuture<Boolean> setActive(boolean active) {
        JsonObject body = new JsonObject();
        body.addProperty("active", active);
        return link.call(NetworkCalls.Action.MAINTENANCE_SET, body)
                .thenApply(answer -> NetworkCalls.flag(answer, "active", active));
    }
}
