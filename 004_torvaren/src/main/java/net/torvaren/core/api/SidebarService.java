/*
 * The sidebar module's service for other plug-ins: redraw a player's sidebar now.
 */
package net.torvaren.core.api;

import org.bukkit.entity.Player;

/** The sidebar shown to each player. */
public interface SidebarService {

    /** Redraws the player's sidebar at once instead of at the next refresh. */
    void refresh(Player player);
}
