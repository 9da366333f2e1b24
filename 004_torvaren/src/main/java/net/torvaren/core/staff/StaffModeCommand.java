/*
 * /mod (also /staff) turns the sender's staff mode on and off.
 */
package net.torvaren.core.staff;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;

import net.torvaren.core.admin.Replies;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

@Singleton
public final class StaffModeCommand implements TabExecutor {

    private final StaffModeService staff;
    private final Replies replies;

    @Inject
    public StaffModeCommand(StaffModeService staff, Replies replies) {
        this.staff = staff;
        this.replies = replies;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The toggle runs only for a player sender who holds the staff permission; any other
        // sender gets nothing further here.
        Player player = replies.player(sender);
        if (player != null && replies.permitted(player, StaffModeService.PERMISSION)) {
            // The new state is the opposite of the in-memory one, so each use flips it.
            boolean on = !staff.active(player.getUniqueId());
            staff.set(player, on);
            replies.send(player, on ? "staff.enabled" : "staff.disabled");
        }
        // Always true, so Bukkit never prints the usage text.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // /mod takes no arguments, so nothing is suggested.
        return List.of();
    }
}
