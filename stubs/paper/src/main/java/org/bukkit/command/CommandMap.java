// Stand-in for Paper's org.bukkit.command.CommandMap.
package org.bukkit.command;

import java.util.List;
import java.util.Map;

public interface CommandMap {
    boolean register(String fallbackPrefix, Command command);
    boolean dispatch(CommandSender sender, String commandLine);
    Command getCommand(String name);
    List<String> tabComplete(CommandSender sender, String commandLine);
    Map<String, Command> getKnownCommands();
}
