/*
 * /economy. For now a plain body; give, take and set come with the economy job (T6).
 */
package net.torvaren.core.command;

import com.google.inject.Singleton;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;

/** The economy admin command. */
@Singleton
public final class EconomyCommand implements TabExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return List.of();
    }
}
