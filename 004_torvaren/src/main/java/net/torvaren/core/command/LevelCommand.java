/*
 * /level. For now a plain body; level and XP replies come with the levels job (T7).
 */
package net.torvaren.core.command;

import com.google.inject.Singleton;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;

/** The level command. */
@Singleton
public final class LevelCommand implements TabExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return List.of();
    }
}
