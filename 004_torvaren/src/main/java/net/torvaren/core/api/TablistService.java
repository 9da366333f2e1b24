/*
 * The tablist module's service for other plug-ins: redraw a player's tab list entry now.
 */
package net.torvaren.core.api;

import org.bukkit.entity.Player;

/** The tab list entries, header and footer. */
public interface TablistService {

    /** Redraws the player's tab list name and his header and footer at once. */
    void refresh(Player player);
}
