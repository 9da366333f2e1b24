// Stand-in for Paper's org.bukkit.plugin.java.JavaPlugin: the base class of a plug-in's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

import io.papermc.paper.plugin.configuration.PluginMeta;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import standin.paper.StandInServer;

public abstract class JavaPlugin implements Plugin {
    private final StandInServer.Seed seed = StandInServer.Seed.take(this);

    @Override public final File getDataFolder() { return seed.dataFolder(); }
    @Override public final PluginMeta getPluginMeta() { return seed.meta(); }
    @Override public final Server getServer() { return seed.server(); }
    @Override public final boolean isEnabled() { return seed.enabled(); }
    @Override public Logger getLogger() { return seed.logger(); }
    @Override public final String getName() { return seed.meta().getName(); }
    @Override public void onLoad() { }
    @Override public void onEnable() { }
    @Override public void onDisable() { }
    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
    @Override public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) { return null; }

    @Override
    public InputStream getResource(String filename) {
        // A null filename throws NullPointerException from the class loader here, where Bukkit's
        // JavaPlugin throws IllegalArgumentException.
        try {
            URL url = getClass().getClassLoader().getResource(filename);
            if (url == null) return null;
            var connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    public PluginCommand getCommand(String name) {
        String alias = name.toLowerCase(Locale.ROOT);
        PluginCommand command = getServer().getPluginCommand(alias);
        if (command == null || command.getPlugin() != this) command = getServer().getPluginCommand(getName().toLowerCase(Locale.ROOT) + ":" + alias);
        return command != null && command.getPlugin() == this ? command : null;
    }

    @Override
    public String toString() { return getPluginMeta().getDisplayName(); }
}
