/*
 * Base of the essentials executors: checks torvaren.essentials.<feature> before run and completes
 * the player name in the first argument.
 */
package net.torvaren.core.essentials;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;

/**
 * Subclasses supply only run; the permission check and completion live here.
 */
abstract class EssentialsCommand implements TabExecutor {
  final EssentialsSupport support;

  EssentialsCommand(EssentialsSupport support) {
    this.support = support;
  }

  /**
   * Called only after the feature's permission passed; name is the registered command name, such
   * as gmc, which lets one feature serve several commands.
   */
  abstract void run(CommandSender sender, EssentialsFeature feature, String name, String[] args);

  @Override
  public final boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
    // The registered name, not the typed label, picks the feature, so aliases resolve too; a
    // command not listed in any feature throws IllegalArgumentException.
    EssentialsFeature feature = EssentialsFeature.of(command.getName());
    if (support.allowed(sender, feature)) {
      run(sender, feature, command.getName(), args);
    }
    // Always true, so Bukkit never prints the usage line.
    return true;
  }

  @Override
  public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
    // Only the first argument is completed, with names the sender may see.
    return support.complete(sender, args, 0);
  }
}
