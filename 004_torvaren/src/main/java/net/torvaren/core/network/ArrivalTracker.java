/*
 * Remembers which server each player came from, as the proxy reports with an arrival message
 * through the player himself; forgotten when he leaves.
 */
package net.torvaren.core.network;

import com.google.inject.Singleton;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

@Singleton
public final class ArrivalTracker implements Listener {

    private final Map<UUID, String> arrivals = new ConcurrentHashMap<>();

    public void arrived(UUID player, String from) {
        arrivals.put(player, from);
    }

    public Optional<String> cameFrom(UUID player) {
        return Optional.ofNullable(arrivals.get(player)).filter(from -> !from.isEmpty());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        arrivals.remove(event.getPlayer().getUniqueId());
    }
}
