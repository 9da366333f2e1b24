/*
 * The last status a server reported: whether it is online, its player count and limit, its game
 * state and its latency. A server takes players while it is online, not full and its state is
 * joinable.
 */
package net.torvaren.api.server;

/**
 * The status of one server.
 *
 * @param name          the server
 * @param online        whether it is reachable
 * @param players       players on it
 * @param maxPlayers    its player limit
 * @param state         its game state
 * @param latencyMillis the latency of its last report; negative when unknown
 */
public record ServerStatus(String name, boolean online, int players, int maxPlayers,
                           GameState state, long latencyMillis) {

    /**
     * @return whether the player limit is reached
     */
    public boolean full() {
        return maxPlayers > 0 && players >= maxPlayers;
    }

    /**
     * @return whether players can join it now
     */
    public boolean joinable() {
        return online && !full() && state.joinable();
    }
}
