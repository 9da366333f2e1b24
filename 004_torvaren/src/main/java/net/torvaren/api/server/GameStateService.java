/*
 * This server's game state: set by a game plugin through the API or read from its placeholder.
 */
package net.torvaren.api.server;

/**
 * The game state of this server.
 */
public interface GameStateService {

    /**
     * @return the current state
     */
    GameState state();

    /**
     * @param state the new state
     */
    void setState(GameState state);
}
