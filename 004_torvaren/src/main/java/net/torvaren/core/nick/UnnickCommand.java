/*
 * /unnick drops the sender's nick on every server.
 */
package net.torvaren.core.nick;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;

import net.torvaren.core.admin.Replies;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

@Singleton
public final class UnnickCommand implements TabExecutor {

    private final NickManager nicks;
    private final Replies replies;

    @Inject
    public UnnickCommand(NickManager nicks, Replies replies) {
        this.nicks = nicks;
        this.replies = replies;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A null player (a sender that is not a player here) ends the command without a reply from
        // this method.
        Player player = replies.player(sender);
        if (player != null && replies.permitted(player, NickManager.PERMISSION)) {
            // The boolean from unnick picks the reply: true gives "removed" and false gives "not
            // nicked".
            replies.send(player, nicks.unnick(player) ? "nick.removed" : "nick.not-nicked");
        }
        // Always returns true, so Bukkit never prints the usage line.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // /unnick takes no arguments, so nothing is suggested.
        return List.of();
    }
}
