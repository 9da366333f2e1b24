/*
 * What this server knows about the servers of the network. Every server sends a heartbeat with
 * its status on the bus channel torvaren:status; the statuses received are kept by server name
 * (lower case), with the time the heartbeat took as latency. refresh marks a server offline when
 * no heartbeat came for STALE_MILLIS, and lists servers.yml servers never heard from as offline.
 */
package net.torvaren.shared.status;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import net.torvaren.api.messaging.MessageBus;
import net.torvaren.api.messaging.NetworkMessage;
import net.torvaren.api.server.GameState;
import net.torvaren.api.server.NetworkServer;
import net.torvaren.api.server.ServerDirectory;
import net.torvaren.api.server.ServerStatus;
import net.torvaren.api.server.ServerStatusService;

public final class NetworkStatusService implements ServerStatusService {

    public static final String CHANNEL = "torvaren:status";
    /** Three missed heartbeats (every five seconds) and the server counts as offline. */
    static final long STALE_MILLIS = 15_000L;

    private record Entry(ServerStatus status, long received) {
    }

    private final ServerDirectory directory;
    private final MessageBus bus;
    private final Executor executor;
    private final Map<String, Entry> statuses = new ConcurrentHashMap<>();

    public NetworkStatusService(ServerDirectory directory, MessageBus bus, Executor executor) {
        this.directory = directory;
        this.bus = bus;
        this.executor = executor;
        bus.subscribe(CHANNEL, this::receive);
    }

    @Override
    public Collection<ServerStatus> statuses() {
        return statuses.values().stream().map(Entry::status).toList();
    }

    @Override
    public Optional<ServerStatus> status(String server) {
        return Optional.ofNullable(statuses.get(server.toLowerCase(Locale.ROOT))).map(Entry::status);
    }

    /** Sends this server's status to the network (off the calling thread). */
    public void heartbeat(ServerStatus status) {
        JsonObject json = new JsonObject();
        json.addProperty("name", status.name());
        json.addProperty("players", status.players());
        json.addProperty("max-players", status.maxPlayers());
        json.addProperty("state", status.state().name());
        json.addProperty("sent", System.currentTimeMillis());
        executor.execute(() -> bus.publish(CHANNEL, json.toString()));
    }

    public void refresh() {
        long now = System.currentTimeMillis();
        statuses.replaceAll((name, entry) -> now - entry.received() > STALE_MILLIS && entry.status().online()
                ? new Entry(offline(entry.status().name()), entry.received()) : entry);
        for (NetworkServer server : directory.servers()) {
            statuses.putIfAbsent(server.name().toLowerCase(Locale.ROOT), new Entry(offline(server.name()), 0));
        }
    }

    private void receive(NetworkMessage message) {
        JsonObject json = JsonParser.parseString(message.payloadJson()).getAsJsonObject();
        long now = System.currentTimeMillis();
        String name = json.get("name").getAsString();
        ServerStatus status = new ServerStatus(name, true, json.get("players").getAsInt(),
                json.get("max-players").getAsInt(), GameState.valueOf(json.get("state").getAsString()),
                Math.max(0, now - json.get("sent").getAsLong()));
        statuses.put(name.toLowerCase(Locale.ROOT), new Entry(status, now));
    }

    private static ServerStatus offline(String name) {
        return new ServerStatus(name, false, 0, 0, GameState.NONE, -1);
    }
}
