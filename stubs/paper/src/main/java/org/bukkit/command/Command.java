// Stand-in for Paper's org.bukkit.command.Command.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public abstract class Command {
    private final String name;
    private String label;
    private List<String> aliases;
    private String permission;
    private CommandMap commandMap;
    protected String description;
    protected String usageMessage;

    protected Command(String name) { this(name, "", "/" + name, List.of()); }

    protected Command(String name, String description, String usageMessage, List<String> aliases) {
        this.name = name;
        this.label = name;
        this.description = description;
        this.usageMessage = usageMessage;
        this.aliases = new ArrayList<>(aliases);
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        // With no arguments this stub offers all visible players, sorted case-sensitively; Bukkit
        // returns an empty list and ignores case.
        String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase();
        return Bukkit.getOnlinePlayers().stream()
                .filter(p -> !(sender instanceof Player viewer) || viewer.canSee(p))
                .map(Player::getName).filter(n -> n.toLowerCase().startsWith(last)).sorted().toList();
    }

    public String getName() { return name; }
    public String getLabel() { return label; }
    /**
     * Bukkit refuses the change and returns false once the command is registered; this stub always
     * applies it.
     */
    public boolean setLabel(String label) { this.label = label; return true; }
    public String getPermission() { return permission; }
    public void setPermission(String permission) { this.permission = permission; }
    public List<String> getAliases() { return aliases; }
    public Command setAliases(List<String> aliases) { this.aliases = new ArrayList<>(aliases); return this; }
    public String getDescription() { return description; }
    public Command setDescription(String description) { this.description = description; return this; }
    public String getUsage() { return usageMessage; }
    public Command setUsage(String usage) { this.usageMessage = usage; return this; }
    public boolean isRegistered() { return commandMap != null; }

    public boolean register(CommandMap commandMap) {
        // Bukkit returns false if another map already holds the command; this stub overwrites it.
        this.commandMap = commandMap;
        return true;
    }

    public boolean unregister(CommandMap commandMap) {
        if (this.commandMap != commandMap) return false;
        this.commandMap = null;
        return true;
    }

    public boolean testPermissionSilent(CommandSender target) {
        if (permission == null || permission.isEmpty()) return true;
        for (String node : permission.split(";")) {
            if (target.hasPermission(node)) return true;
        }
        return false;
    }

    public boolean testPermission(CommandSender target) {
        if (testPermissionSilent(target)) return true;
        target.sendMessage(Component.text("I'm sorry, but you do not have permission to perform this command. Please "
                + "contact the server administrators if you believe that this is in error.", NamedTextColor.RED));
        return false;
    }
}
