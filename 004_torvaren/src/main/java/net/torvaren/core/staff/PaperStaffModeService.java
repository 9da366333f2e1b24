/*
 * The staff-mode API for other plug-ins, answered by the StaffModeService of this server.
 */
package net.torvaren.core.staff;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.UUID;

import net.torvaren.core.TorvarenCorePlugin;

import org.bukkit.entity.Player;

@Singleton
public final class PaperStaffModeService implements net.torvaren.api.staff.StaffModeService {

    private final TorvarenCorePlugin plugin;
    private final StaffModeService staff;

    @Inject
    public PaperStaffModeService(TorvarenCorePlugin plugin, StaffModeService staff) {
        this.plugin = plugin;
        this.staff = staff;
    }

    @Override
    public boolean inStaffMode(UUID player) {
        // Reads only the in-memory set, so a player who is not on this server reads as false.
        return staff.active(player);
    }

    @Override
    public boolean setStaffMode(UUID player, boolean enabled) {
        // Needs the player online here. An offline player gets false without touching the store.
        // set also returns false when the mode is already as asked.
        Player online = plugin.getServer().getPlayer(player);
        return online != null && staff.set(online, enabled);
    }
}
