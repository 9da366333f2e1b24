/*
 * The ids of the whole systems that config.yml switches under "systems" and that
 * Torvaren#enabledSystems reports.
 */
package net.torvaren.api;

import java.util.List;

/**
 * The ids of the optional systems.
 */
public final class TorvarenSystems {

    /** Every system id, in the order config.yml lists them. */
    public static final List<String> ALL = List.of("economy", "levels", "network-status");

    private TorvarenSystems() {
        throw new AssertionError();
    }
}
