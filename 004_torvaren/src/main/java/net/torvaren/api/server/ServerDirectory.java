/*
 * The servers and groups of the network this server knows about.
 */
package net.torvaren.api.server;

import java.util.List;
import java.util.Optional;

/**
 * The known servers.
 */
public interface ServerDirectory {

    /**
     * @return every known server
     */
    List<NetworkServer> servers();

    /**
     * @return every configured group
     */
    List<ServerGroup> groups();

    /**
     * @return the server of that name
     */
    Optional<NetworkServer> byName(String name);

    /**
     * @return the servers of that group
     */
    List<NetworkServer> byGroup(String group);
}
