/*
 * /realname <nick> tells who is behind a nick shown on this server (torvaren.nick.realname).
 */
package net.torvaren.core.nick;

import static net.kyori.adventure.text.minimessage.tag.resolver.Placeholder.unparsed;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;

import net.torvaren.api.player.PlayerService;
import net.torvaren.core.admin.Replies;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;

/**
 * Only nicks in NickRegistry resolve, so a nick that is hidden on this server gives the unknown
 * reply.
 */
@Singleton
public final class RealnameCommand implements TabExecutor {

    private final NickRegistry registry;
    private final Replies replies;

    @Inject
    public RealnameCommand(NickRegistry registry, Replies replies) {
        this.registry = registry;
        this.replies = replies;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!replies.permitted(sender, PlayerService.REAL_NAME_PERMISSION)) {
            // Returning true keeps Bukkit from printing the command's usage line, and replies
            // takes care of the answer.
            return true;
        }
        // Exactly one argument is required, and more or fewer gives the usage reply.
        if (args.length != 1) {
            replies.send(sender, "nick.realname-usage");
            return true;
        }
        // byNick matches ignoring case, and a miss at either step gives the unknown reply. The
        // nick is echoed as typed, and unparsed inserts it as plain text, so any tags in it are
        // not parsed.
        registry.byNick(args[0]).flatMap(registry::realName).ifPresentOrElse(
                real -> replies.send(sender, "nick.realname", unparsed("nick", args[0]), unparsed("player", real)),
                () -> replies.send(sender, "nick.realname-unknown", unparsed("nick", args[0])));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // No completions are offered, so the command never lists the nicks in use.
        return List.of();
    }
}
