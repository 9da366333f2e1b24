/*
 * The message bus when Redis is off: messages reach only the subscribers in this server, on the
 * publishing thread, with this server's id as source.
 */
package net.torvaren.shared.platform;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.torvaren.api.messaging.MessageBus;
import net.torvaren.api.messaging.NetworkMessage;

public final class LocalMessageBus implements MessageBus {

    private final String serverId;
    private final Map<String, List<Consumer<NetworkMessage>>> handlers = new ConcurrentHashMap<>();

    public LocalMessageBus(String serverId) {
        this.serverId = serverId;
    }

    @Override
    public void publish(String channel, String payload) {
        NetworkMessage message = new NetworkMessage(channel, serverId, payload);
        handlers.getOrDefault(channel, List.of()).forEach(handler -> handler.accept(message));
    }

    @Override
    public void subscribe(String channel, Consumer<NetworkMessage> handler) {
        handlers.computeIfAbsent(channel, key -> new CopyOnWriteArrayList<>()).add(handler);
    }
}
