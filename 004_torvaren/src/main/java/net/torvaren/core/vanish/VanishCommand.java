/*
 * /vanish toggles the sender's vanish.
 */
package net.torvaren.core.vanish;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;

import net.torvaren.core.admin.Replies;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

@Singleton
public final class VanishCommand implements TabExecutor {

    public static final String PERMISSION = "torvaren.vanish";

    private final PaperVanishService vanish;
    private final Replies replies;

    @Inject
    public VanishCommand(PaperVanishService vanish, Replies replies) {
        this.vanish = vanish;
        this.replies = replies;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Player player = replies.player(sender);
        if (player != null && replies.permitted(player, PERMISSION)) {
            boolean now = !vanish.isVanished(player.getUniqueId());
            vanish.setVanished(player.getUniqueId(), now);
            replies.send(player, now ? "vanish.enabled" : "vanish.disabled");
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return List.of();
    }
}
