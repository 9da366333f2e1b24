// Stand-in for Paper's org.bukkit.plugin.Plugin.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import io.papermc.paper.plugin.configuration.PluginMeta;
import org.bukkit.Server;
import org.bukkit.command.TabExecutor;

public interface Plugin extends TabExecutor {
    File getDataFolder();
    PluginMeta getPluginMeta();
    InputStream getResource(String filename);
    Server getServer();
    boolean isEnabled();
    void onDisable();
    void onLoad();
    void onEnable();
    Logger getLogger();
    String getName();
}
