/*
 * The game state of this server, as a game plugin sets it through the API (NONE until then).
 */
package net.torvaren.shared.status;

import net.torvaren.api.server.GameState;
import net.torvaren.api.server.GameStateService;

public final class SimpleGameStateService implements GameStateService {

    private volatile GameState state = GameState.NONE;

    @Override
    public GameState state() {
        return state;
    }

    @Override
    public void setState(GameState state) {
        this.state = state == null ? GameState.NONE : state;
    }
}
