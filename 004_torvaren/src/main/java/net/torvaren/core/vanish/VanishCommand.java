/*
 * /vanish [player] toggles the vanish of the sender or, with torvaren.vanish.others, of another player.
 */
package net.torvaren.core.vanish;

import static net.kyori.adventure.text.minimessage.tag.resolver.Placeholder.unparsed;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;

import net.torvaren.core.admin.Replies;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

/**
 * Toggles vanish through PaperVanishService, then tells the affected player and, if that is
 * someone else, also the sender.
 */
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
        if (!replies.permitted(sender, PERMISSION)) {
            return true;
        }
        // Without an argument the target comes from replies.player(sender); with one, the name
        // must match an online player exactly.
        Player player = args.length == 0 ? replies.player(sender) : sender.getServer().getPlayerExact(args[0]);
        if (player == null && args.length > 0) {
            replies.send(sender, "general.player-not-found", unparsed("player", args[0]));
        }
        // Targeting anyone other than the sender, compared by reference, also needs the permission
        // with the suffix .others.
        if (player == null || player != sender && !replies.permitted(sender, PERMISSION + ".others")) {
            return true;
        }
        // The new state is the opposite of the current one, so repeated calls switch back and
        // forth.
        boolean now = !vanish.isVanished(player.getUniqueId());
        vanish.setVanished(player.getUniqueId(), now);
        replies.send(player, now ? "vanish.enabled" : "vanish.disabled");
        if (player != sender) {
            replies.send(sender, now ? "vanish.enabled-other" : "vanish.disabled-other", unparsed("player", player.getName()));
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Offers no completions, not even player names.
        return List.of();
    }
}
