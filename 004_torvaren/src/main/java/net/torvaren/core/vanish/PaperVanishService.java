/*
 * Holds who is vanished on this server and applies it: a vanished player is hidden from every
 * player without torvaren.vanish.see, may fly when the vanish settings allow it, and the proxy is
 * told of every change. Unvanish takes vanish flight away again unless it was given with /fly.
 */
package net.torvaren.core.vanish;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.torvaren.api.player.PlayerService;
import net.torvaren.api.vanish.VanishService;
import net.torvaren.core.TorvarenCorePlugin;
import net.torvaren.core.config.VanishSettings;
import net.torvaren.core.essentials.FlightGrants;
import net.torvaren.core.moderation.ModerationChannel;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;

/**
 * Vanished ids live only in memory in this set. Quitting does not remove them, so a player who
 * rejoins is vanished again until he is unvanished or revealAll runs.
 */
@Singleton
public final class PaperVanishService implements VanishService {

    private static final int LEVEL = 1;

    private final TorvarenCorePlugin plugin;
    private final VanishSettings settings;
    private final ModerationChannel channel;
    private final FlightGrants grants;
    private final Set<UUID> vanished = ConcurrentHashMap.newKeySet();

    @Inject
    public PaperVanishService(TorvarenCorePlugin plugin, VanishSettings settings, ModerationChannel channel,
                              FlightGrants grants) {
        this.plugin = plugin;
        this.settings = settings;
        this.channel = channel;
        this.grants = grants;
    }

    @Override
    public boolean isVanished(UUID player) {
        return vanished.contains(player);
    }

    @Override
    public boolean setVanished(UUID uuid, boolean vanish) {
        Player player = plugin.getServer().getPlayer(uuid);
        // The set's add or remove doubles as the change check. Vanishing someone already vanished,
        // or unvanishing someone who is not, returns false without touching visibility or telling
        // the proxy. An offline player also gets false and his state stays as it was.
        if (player == null || (vanish ? !vanished.add(uuid) : !vanished.remove(uuid))) {
            return false;
        }
        apply(player, vanish);
        channel.sendVanish(player, vanish, LEVEL);
        return true;
    }

    void apply(Player player, boolean vanish) {
        for (Player other : plugin.getServer().getOnlinePlayers()) {
            if (other.equals(player)) {
                continue;
            }
            // Other players are hidden from only when vanishing and without the see permission;
            // every other case calls showPlayer, so unvanish undoes earlier hides.
            if (vanish && !other.hasPermission(PlayerService.SEE_VANISHED_PERMISSION)) {
                other.hidePlayer(plugin, player);
            } else {
                other.showPlayer(plugin, player);
            }
        }
        // With flight off in the settings, flight is left alone both ways.
        if (!settings.flight()) {
            return;
        }
        // Example: a survival player without a /fly grant gets flight on vanish, and on unvanish
        // he is stopped mid-air and loses it. A creative or spectator player, or one with a grant,
        // keeps it.
        if (vanish) {
            player.setAllowFlight(true);
        } else if (!grants.granted(player.getUniqueId()) && player.getGameMode() != GameMode.CREATIVE
                && player.getGameMode() != GameMode.SPECTATOR) {
            player.setFlying(false);
            player.setAllowFlight(false);
        }
    }

    /**
     * Runs on join for a player still in the set; visibility and flight are applied again to the
     * new player object, and the proxy is told once more.
     */
    void rejoin(Player player) {
        if (vanished.contains(player.getUniqueId())) {
            apply(player, true);
            channel.sendVanish(player, true, LEVEL);
        }
    }

    /**
     * Hides every online vanished player from this one viewer; viewers with the see permission are
     * skipped.
     */
    void hideFrom(Player viewer) {
        if (viewer.hasPermission(PlayerService.SEE_VANISHED_PERMISSION)) {
            return;
        }
        for (UUID uuid : vanished) {
            Player player = plugin.getServer().getPlayer(uuid);
            if (player != null && !player.equals(viewer)) {
                viewer.hidePlayer(plugin, player);
            }
        }
    }

    void revealAll() {
        // Loops over a copy so ids can be removed during the loop. Each id leaves the set before
        // apply, and offline ids are simply dropped.
        for (UUID uuid : Set.copyOf(vanished)) {
            Player player = plugin.getServer().getPlayer(uuid);
            vanished.remove(uuid);
            if (player != null) {
                apply(player, false);
            }
        }
        vanished.clear();
    }

    VanishSettings settings() {
        return settings;
    }
}
