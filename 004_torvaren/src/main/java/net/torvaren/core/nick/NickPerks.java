/*
 * Answers perk checks with the nick in mind. A player the registry marks as nicked is checked
 * against the fake rank format, and any other player against his permission snapshot, so a nick
 * never shows the real rank's perks.
 */
package net.torvaren.core.nick;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import net.torvaren.core.permission.PermissionSnapshots;

import org.bukkit.entity.Player;

/**
 * Resolves perks of a player: a nicked player has the perks of the fake rank, every other
 * player his own permissions.
 */
@Singleton
public final class NickPerks {

    private final NickRegistry registry;
    /**
     * This is a provider, so the fake rank format is fetched anew on every check for a nicked
     * player and not once when the object is built.
     */
    private final Provider<FakeRankFormat> fake;
    private final PermissionSnapshots snapshots;

    @Inject
    public NickPerks(NickRegistry registry, Provider<FakeRankFormat> fake, PermissionSnapshots snapshots) {
        this.registry = registry;
        this.fake = fake;
        this.snapshots = snapshots;
    }

    /**
     * A nicked player counts as the fake rank, other players answer with their own permissions.
     */
    public boolean has(Player player, String permission) {
        // The registry is asked on every call, so a player who unnicks falls back to his own
        // permissions at the next check.
        if (registry.nicked(player.getUniqueId())) {
            return fake.get().hasPerk(permission);
        }
        return snapshots.has(player, permission);
    }
}
