// Stand-in for Paper's org.bukkit.command.RemoteConsoleCommandSender.
package org.bukkit.command;

public interface RemoteConsoleCommandSender extends CommandSender {
}
