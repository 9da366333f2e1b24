// Stand-in for PlaceholderAPI's PlaceholderExpansion: the placeholders of one identifier.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPIPlugin;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();
    public abstract String getAuthor();
    public abstract String getVersion();

    public boolean persist() { return false; }

    public boolean register() { return PlaceholderAPIPlugin.getInstance() != null && PlaceholderAPIPlugin.getInstance().register(this); }

    public void unregister() { if (PlaceholderAPIPlugin.getInstance() != null) PlaceholderAPIPlugin.getInstance().unregister(this); }

    public boolean isRegistered() { return me.clip.placeholderapi.PlaceholderAPI.isRegistered(getIdentifier()); }

    public String onRequest(OfflinePlayer player, String params) {
        return onPlaceholderRequest(player != null && player.isOnline() ? player.getPlayer() : null, params);
    }

    public String onPlaceholderRequest(Player player, String params) { return null; }
}
