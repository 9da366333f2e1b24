/*
 * Network events the proxy sends as {"event": name, "data": {...}}; decode turns them into
 * NetworkEvent objects that go to the EventBus, where plugins subscribe to NetworkEvent.
 */
package net.torvaren.shared.network;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Optional;

/** Decodes network events. */
public final class NetworkEvents {

    /**
     * An event of the network.
     *
     * @param name the event, for example {@code maintenance}
     * @param data its fields
     */
    public record NetworkEvent(String name, JsonObject data) {
    }

    private NetworkEvents() {
        throw new AssertionError();
    }

    /**
     * @return the event, or empty when the message names none
     */
    public static Optional<NetworkEvent> decode(JsonObject message) {
        String name = NetworkCalls.text(message.get("event"));
        if (name.isEmpty()) {
            return Optional.empty();
        }
        JsonElement data = message.get("data");
        return Optional.of(new NetworkEvent(name,
                data != null && data.isJsonObject() ? data.getAsJsonObject().deepCopy() : new JsonObject()));
    }
}
