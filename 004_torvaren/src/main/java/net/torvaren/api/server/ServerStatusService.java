/*
 * The synced statuses of the network's servers.
 */
package net.torvaren.api.server;

import java.util.Collection;
import java.util.Optional;

/**
 * Server statuses.
 */
public interface ServerStatusService {

    /**
     * @return the status of every server that reported one
     */
    Collection<ServerStatus> statuses();

    /**
     * @return the status of that server, if known
     */
    Optional<ServerStatus> status(String server);
}
