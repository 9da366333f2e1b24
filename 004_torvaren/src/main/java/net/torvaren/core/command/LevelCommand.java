/*
 * /level [player]: a player's level and XP.
 */
package net.torvaren.core.command;

import static net.kyori.adventure.text.minimessage.tag.resolver.Placeholder.unparsed;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;

import net.torvaren.api.profile.PlayerProfile;
import net.torvaren.core.TorvarenCorePlugin;
import net.torvaren.core.admin.Replies;
import net.torvaren.core.level.PaperLevels;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

/** The level command. */
@Singleton
public final class LevelCommand implements TabExecutor {

    private final TorvarenCorePlugin plugin;
    private final PaperLevels levels;
    private final Replies replies;

    @Inject
    public LevelCommand(TorvarenCorePlugin plugin, PaperLevels levels, Replies replies) {
        this.plugin = plugin;
        this.levels = levels;
        this.replies = replies;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With a name, only an online player with exactly that name is found; without one the
        // sender must be a player, and replies.player has already sent players-only when he is
        // not.
        Player player = args.length > 0 ? plugin.getServer().getPlayerExact(args[0]) : replies.player(sender);
        // Only the named lookup is reported here, because the self path has replied already.
        if (args.length > 0 && player == null) {
            replies.send(sender, "general.player-not-found", unparsed("player", args[0]));
        }
        if (player == null) {
            return true;
        }
        // Level and XP are read as two futures and combined; the reply is scheduled on the server
        // thread, and required is XP_PER_LEVEL times the level, so level 3 needs three times
        // XP_PER_LEVEL.
        levels.level(player.getUniqueId()).thenCombine(levels.xp(player.getUniqueId()), (level, xp) ->
                plugin.getServer().getScheduler().runTask(plugin, () -> replies.send(sender, "level.show",
                        unparsed("player", player.getName()), unparsed("level", String.valueOf(level)), unparsed("xp", String.valueOf(xp)),
                        unparsed("required", String.valueOf(PlayerProfile.XP_PER_LEVEL * level)))));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Null lets Bukkit fall back to its default completion of online player names.
        return null;
    }
}
