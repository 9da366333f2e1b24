/*
 * /nick gives the sender a random free nick, /nick <name> the named one, /nick auto switches
 * auto-nick on joins and round starts (torvaren.nick.auto).
 */
package net.torvaren.core.nick;

import static net.kyori.adventure.text.minimessage.tag.resolver.Placeholder.unparsed;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;

import net.torvaren.core.admin.Replies;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

@Singleton
public final class NickCommand implements TabExecutor {

    private final NickManager nicks;
    private final Replies replies;

    @Inject
    public NickCommand(NickManager nicks, Replies replies) {
        this.nicks = nicks;
        this.replies = replies;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Player player = replies.player(sender);
        // Stops silently for non-players and for players without torvaren.nick.
        if (player == null || !replies.permitted(player, NickManager.PERMISSION)) {
            return true;
        }
        if (args.length > 1) {
            replies.send(player, "nick.usage");
            return true;
        }
        // "auto" matches in any case, so this command can never set a nick spelled auto.
        if (args.length == 1 && args[0].equalsIgnoreCase("auto")) {
            // Switching auto-nick also needs torvaren.nick.auto on top of torvaren.nick.
            if (replies.permitted(player, NickManager.AUTO_PERMISSION)) {
                replies.send(player, nicks.toggleAuto(player) ? "nick.auto-on" : "nick.auto-off");
            }
            return true;
        }
        // With no argument the name is null, which asks NickManager for a random free nick.
        String name = args.length == 1 ? args[0] : null;
        switch (nicks.nick(player, name)) {
            case SET -> {
                // After SET the nick is read back from the manager, because a random nick is not
                // returned by nick().
                String nick = nicks.chosenNick(player.getUniqueId()).orElse("");
                // The nick is stored in either case, but it may not show on this server, world or
                // phase right now. The reply says which of the two happened.
                replies.send(player, nicks.shownHere(player) ? "nick.set" : "nick.set-hidden", unparsed("nick", nick));
            }
            // INVALID, BLOCKED and TAKEN only come back for a given name, so name is not null in
            // these messages. NONE_FREE only comes back for a random request.
            case INVALID -> replies.send(player, "nick.invalid", unparsed("nick", name));
            case BLOCKED -> replies.send(player, "nick.blocked", unparsed("nick", name));
            case TAKEN -> replies.send(player, "nick.taken", unparsed("nick", name));
            case NONE_FREE -> replies.send(player, "nick.none-free");
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return List.of();
    }
}
