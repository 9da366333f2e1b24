// Stand-in for Paper's org.bukkit.entity.Entity.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Entity extends CommandSender {
    UUID getUniqueId();
    World getWorld();
    boolean teleport(Entity destination);
    void setInvulnerable(boolean flag);
    void setFireTicks(int ticks);
}
