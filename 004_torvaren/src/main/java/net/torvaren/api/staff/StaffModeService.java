/*
 * Staff mode: whether a staff member is in it and switching it, which applies the server's nick
 * and vanish settings for staff mode.
 */
package net.torvaren.api.staff;

import java.util.UUID;

/**
 * Staff mode of players.
 */
public interface StaffModeService {

    boolean inStaffMode(UUID player);

    /**
     * Switch staff mode of an online player.
     *
     * @return whether the state changed
     */
    boolean setStaffMode(UUID player, boolean enabled);
}
