/*
 * Notifications of a backend server: the proxy knows where every player is, so it delivers them.
 */
package net.torvaren.shared.network;

import com.google.gson.JsonObject;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.torvaren.api.admin.NotificationService;

/** Notifications delivered by the proxy. */
public final class RemoteNotifications implements NotificationService {

    /**
     * The link decides which route carries each notification; neither method here picks a carrier
     * or avoids anyone.
     */
    private final ProxyLink link;

    public RemoteNotifications(ProxyLink link) {
        this.link = link;
    }

    @Override
    public CompletableFuture<Boolean> notify(UUID player, String message) {
        // Calling player.toString() throws a NullPointerException for a null player before any
        // call is made.
        JsonObject body = new JsonObject();
        body.addProperty("player", player.toString());
        body.addProperty("message", message);
        // A call that fails for lack of a route, a timeout or a refusal makes the returned future
        // fail too, because thenApply only maps a successful answer; otherwise the result is what
        // NetworkCalls.flag reads from "ok", with true as its third argument.
        return link.call(NetworkCalls.Action.NOTIFY, body)
                .thenApply(answer -> NetworkCalls.flag(answer, "ok", true));
    }

    @Override
    public CompletableFuture<Boolean> notifyStaff(String permission, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("permission", permission);
        body.addProperty("message", message);
        return link.call(NetworkCalls.Action.NOTIFY_STAFF, body)
                .thenApply(answer -> NetworkCalls.flag(answer, "ok", true));
    }
}
