/*
 * /rank with LuckPerms. For now a plain body; showing and setting groups comes with the ranks
 * job (T14).
 */
package net.torvaren.core.rank;

import java.util.List;

import net.torvaren.api.locale.LocaleService;
import net.torvaren.api.profile.ProfileService;
import net.torvaren.core.TorvarenCorePlugin;
import net.torvaren.shared.config.CoreConfig;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;

/** Shows and sets LuckPerms groups. */
public final class RankCommand implements TabExecutor {

    public RankCommand(TorvarenCorePlugin plugin, LocaleService locale, ProfileService profiles, CoreConfig config) {
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return List.of();
    }
}
