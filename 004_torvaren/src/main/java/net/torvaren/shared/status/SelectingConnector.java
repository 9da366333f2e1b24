/*
 * Sends players to servers through a Transport (on Paper the BungeeCord channel). For a group it
 * picks the joinable server with the fewest players other than this one; a server without any
 * status yet counts as joinable and empty.
 */
package net.torvaren.shared.status;

import java.util.Comparator;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.torvaren.api.server.NetworkConnector;
import net.torvaren.api.server.NetworkServer;
import net.torvaren.api.server.ServerDirectory;
import net.torvaren.api.server.ServerStatus;
import net.torvaren.api.server.ServerStatusService;

public final class SelectingConnector implements NetworkConnector {

    /** Moves one player to a server by name; false when the player cannot be sent. */
    public interface Transport {
        boolean connect(UUID player, String server);
    }

    private final ServerDirectory directory;
    private final ServerStatusService status;
    private final Transport transport;
    private final String self;

    public SelectingConnector(ServerDirectory directory, ServerStatusService status, Transport transport, String self) {
        this.directory = directory;
        this.status = status;
        this.transport = transport;
        this.self = self;
    }

    @Override
    public CompletableFuture<Boolean> connect(UUID player, String server) {
        return CompletableFuture.completedFuture(transport.connect(player, server));
    }

    @Override
    public CompletableFuture<Optional<NetworkServer>> connectToGroup(UUID player, String group) {
        Optional<NetworkServer> chosen = directory.byGroup(group).stream().filter(server -> !server.name().equals(self))
                .filter(server -> status.status(server.name()).map(ServerStatus::joinable).orElse(true))
                .min(Comparator.comparingInt(server -> status.status(server.name()).map(ServerStatus::players).orElse(0)));
        return CompletableFuture.completedFuture(chosen.filter(server -> transport.connect(player, server.name())));
    }
}
