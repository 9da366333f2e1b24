/*
 * /rank <player> [group] with LuckPerms: shows the player's primary group, or makes the given
 * group his only one. Needs torvaren.rank.
 */
package net.torvaren.core.rank;

import java.util.List;
import java.util.Locale;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.node.NodeType;
import net.luckperms.api.node.types.InheritanceNode;
import net.torvaren.api.locale.LocaleService;
import net.torvaren.api.profile.ProfileService;
import net.torvaren.core.TorvarenCorePlugin;
import net.torvaren.core.admin.Replies;
import net.torvaren.shared.config.CoreConfig;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;

import static net.kyori.adventure.text.minimessage.tag.resolver.Placeholder.unparsed;

/** Shows and sets LuckPerms groups. */
public final class RankCommand implements TabExecutor {

    private final TorvarenCorePlugin plugin;
    private final Replies replies;

    public RankCommand(TorvarenCorePlugin plugin, LocaleService locale, ProfileService profiles, CoreConfig config) {
        this.plugin = plugin;
        // This command builds its own Replies from the locale, profiles and config it is given.
        this.replies = new Replies(locale, profiles, config);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The permission is checked before any argument is looked at. A sender without it gets
        // nothing further from this method.
        if (!replies.permitted(sender, "torvaren.rank")) return true;
        // Only one or two arguments are valid: just the player to show a group, or the player and
        // a group to set one.
        if (args.length < 1 || args.length > 2) {
            replies.send(sender, "rank.usage");
            return true;
        }
        LuckPerms luckPerms = LuckPermsProvider.get();
        // Group names are matched in lowercase, so "VIP" finds "vip". The group is checked before
        // the user is loaded, so an unknown group is refused without any load.
        Group group = args.length == 2 ? luckPerms.getGroupManager().getGroup(args[1].toLowerCase(Locale.ROOT)) : null;
        if (args.length == 2 && group == null) {
            replies.send(sender, "rank.unknown-group", unparsed("group", args[1]));
            return true;
        }
        // The player is looked up by name, so players who are not online can be shown or changed
        // too.
        OfflinePlayer target = plugin.getServer().getOfflinePlayer(args[0]);
        // loadUser completes asynchronously, so the reply is sent from its callback. onCommand has
        // already returned true by the time it runs.
        luckPerms.getUserManager().loadUser(target.getUniqueId()).thenAccept(user -> {
            if (group == null) {
                replies.send(sender, "rank.show", unparsed("player", args[0]), unparsed("group", user.getPrimaryGroup()));
                return;
            }
            // All inheritance nodes are cleared before the new one is added, which leaves the
            // player with exactly one group. The reverse order would clear the new group as well.
            // saveUser then stores the change.
            user.data().clear(NodeType.INHERITANCE::matches);
            user.data().add(InheritanceNode.builder(group).build());
            luckPerms.getUserManager().saveUser(user);
            replies.send(sender, "rank.set", unparsed("player", args[0]), unparsed("group", group.getName()));
        });
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Returning null lets Bukkit suggest online player names for every argument.
        return null;
    }
}
