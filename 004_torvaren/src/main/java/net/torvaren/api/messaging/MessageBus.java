/*
 * The network message bus: text payloads published on named channels to every server (Redis) or
 * within this process.
 */
package net.torvaren.api.messaging;

import java.util.function.Consumer;

/**
 * Publish and subscribe across the network.
 */
public interface MessageBus {

    /**
     * @param channel the channel, for example {@code torvaren:network}
     * @param payload the payload, usually JSON
     */
    void publish(String channel, String payload);

    /**
     * @param channel the channel
     * @param handler receives every message published on it
     */
    void subscribe(String channel, Consumer<NetworkMessage> handler);
}
