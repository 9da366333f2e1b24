// Stand-in for PlaceholderAPI's plug-in: it keeps the registered expansions.
package me.clip.placeholderapi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.plugin.java.JavaPlugin;

public final class PlaceholderAPIPlugin extends JavaPlugin {
    private static PlaceholderAPIPlugin instance;
    final Map<String, PlaceholderExpansion> expansions = new ConcurrentHashMap<>();

    public PlaceholderAPIPlugin() { instance = this; }

    public static PlaceholderAPIPlugin getInstance() { return instance; }

    /** Adds an expansion under its identifier; false while PlaceholderAPI is off or the identifier is taken. */
    public boolean register(PlaceholderExpansion expansion) {
        return isEnabled() && expansions.putIfAbsent(expansion.getIdentifier().toLowerCase(), expansion) == null;
    }

    public void unregister(PlaceholderExpansion expansion) { expansions.remove(expansion.getIdentifier().toLowerCase(), expansion); }
}
