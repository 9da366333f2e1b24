/*
 * The game state a server reports to the lobbies. NONE is a server without a game, such as a
 * lobby; players may join while a round waits or starts.
 */
package net.torvaren.api.server;

/**
 * The state of a game server.
 */
public enum GameState {
    NONE,
    WAITING,
    STARTING,
    RUNNING,
    ENDING;

    /**
     * @return whether players may join in this state
     */
    public boolean joinable() {
        return this == NONE || this == WAITING || this == STARTING;
    }
}
