// Stand-in for Paper's org.bukkit.entity.Player.
package org.bukkit.entity;

import java.util.Locale;

import com.destroystokyo.paper.profile.PlayerProfile;
import net.kyori.adventure.text.Component;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.messaging.PluginMessageRecipient;

public interface Player extends HumanEntity, OfflinePlayer, PluginMessageRecipient {
    @Override
    String getName();
    Component displayName();
    void displayName(Component displayName);
    Component playerListName();
    void playerListName(Component name);
    Locale locale();
    int getPing();
    void kick(Component message);
    void hidePlayer(Plugin plugin, Player player);
    void showPlayer(Plugin plugin, Player player);
    boolean canSee(Player player);
    boolean getAllowFlight();
    void setAllowFlight(boolean flight);
    boolean isFlying();
    void setFlying(boolean value);
    void setFlySpeed(float value);
    void setWalkSpeed(float value);
    PlayerProfile getPlayerProfile();
    void setPlayerProfile(PlayerProfile profile);
    int getPlayerListOrder();
    void setPlayerListOrder(int order);
    org.bukkit.scoreboard.Scoreboard getScoreboard();
    void setScoreboard(org.bukkit.scoreboard.Scoreboard scoreboard);
}
