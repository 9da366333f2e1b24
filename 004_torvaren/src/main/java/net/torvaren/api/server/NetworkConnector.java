/*
 * Sends players to other servers of the network: to a named server, or to the best joinable
 * server of a group.
 */
package net.torvaren.api.server;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * Network transfers.
 */
public interface NetworkConnector {

    /**
     * @return whether the transfer was sent
     */
    CompletableFuture<Boolean> connect(UUID player, String server);

    /**
     * @return the server chosen, or empty when the group has no joinable one
     */
    CompletableFuture<Optional<NetworkServer>> connectToGroup(UUID player, String group);
}
