/*
 * Follows players in and out. A join loads (or creates) the profile into the cache, records the
 * client's language in it and reports that language to the proxy over the moderation channel; a
 * language change is recorded and reported the same way; a quit saves and unloads the profile.
 */
package net.torvaren.core.profile;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Locale;
import java.util.logging.Level;

import net.torvaren.api.profile.ProfileService;
import net.torvaren.core.TorvarenCorePlugin;
import net.torvaren.core.moderation.ModerationChannel;
import net.torvaren.core.permission.PermissionSnapshots;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLocaleChangeEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/** Loads profiles on join and saves them on quit. */
@Singleton
public final class ConnectionListener implements Listener {

    private final TorvarenCorePlugin plugin;
    private final ProfileService profiles;
    private final ModerationChannel channel;
    private final PermissionSnapshots snapshots;

    @Inject
    public ConnectionListener(TorvarenCorePlugin plugin, ProfileService profiles, ModerationChannel channel,
                              PermissionSnapshots snapshots) {
        this.plugin = plugin;
        this.profiles = profiles;
        this.channel = channel;
        this.snapshots = snapshots;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        Locale client = player.locale();
        profiles.load(player.getUniqueId(), player.getName())
                .thenAccept(profile -> profile.setLocale(client.toLanguageTag()))
                .exceptionally(error -> warn("Could not load the profile of " + player.getName(), error));
        channel.sendLocale(player, client);
    }

    @EventHandler
    public void onLocaleChange(PlayerLocaleChangeEvent event) {
        Player player = event.getPlayer();
        profiles.getCached(player.getUniqueId()).ifPresent(profile -> profile.setLocale(event.locale().toLanguageTag()));
        channel.sendLocale(player, event.locale());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        snapshots.forget(player.getUniqueId());
        profiles.unload(player.getUniqueId())
                .exceptionally(error -> warn("Could not save the profile of " + player.getName(), error));
    }

    private Void warn(String message, Throwable error) {
        plugin.getLogger().log(Level.WARNING, message, error);
        return null;
    }
}
