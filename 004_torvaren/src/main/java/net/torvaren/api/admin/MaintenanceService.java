/*
 * Network maintenance: whether the network only lets staff in, and switching it.
 */
package net.torvaren.api.admin;

import java.util.concurrent.CompletableFuture;

/**
 * Reads and switches the network's maintenance mode.
 */
public interface MaintenanceService {

    /**
     * @return whether maintenance is on
     */
    CompletableFuture<Boolean> active();

    /**
     * Switch maintenance.
     *
     * @param active the new state
     * @return the state now in force
     */
    CompletableFuture<Boolean> setActive(boolean active);
}
