/*
 * A link to the network proxy: sends one call and completes with the proxy's answer body, or fails
 * when there is no route, the proxy reports an error or the answer does not come in time.
 */
package net.torvaren.shared.network;

import com.google.gson.JsonObject;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/** Request and answer calls to the proxy. */
public interface ProxyLink {

    /**
     * @param action what to ask
     * @param body   the arguments
     * @param avoid  a player not to carry the call, for example one about to leave; may be null
     * @return the answer body
     */
    CompletableFuture<JsonObject> call(NetworkCalls.Action action, JsonObject body, UUID avoid);

    default CompletableFuture<JsonObject> call(NetworkCalls.Action action, JsonObject body) {
        return call(action, body, null);
    }
}
