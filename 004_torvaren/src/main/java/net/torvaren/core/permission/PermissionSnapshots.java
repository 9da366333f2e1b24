/*
 * Permission checks that are safe off the main thread. Every check on the main thread asks the
 * player and records the answer; checks from other threads, such as the async chat renderer, read
 * the recorded answer and ask the player only for a node never checked before.
 */
package net.torvaren.core.permission;

import com.google.inject.Singleton;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/** The last known permission answers of each player. */
@Singleton
public final class PermissionSnapshots {

    private final Map<UUID, Map<String, Boolean>> answers = new ConcurrentHashMap<>();

    public boolean has(Player player, String permission) {
        Map<String, Boolean> known = answers.computeIfAbsent(player.getUniqueId(), id -> new ConcurrentHashMap<>());
        if (Bukkit.isPrimaryThread() || !known.containsKey(permission)) {
            known.put(permission, player.hasPermission(permission));
        }
        return known.get(permission);
    }

    /** Drops the answers of a player who left. */
    public void forget(UUID player) {
        answers.remove(player);
    }
}
