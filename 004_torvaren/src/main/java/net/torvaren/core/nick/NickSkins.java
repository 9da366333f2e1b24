/*
 * The skin a shown nick wears, from nick.yml's skins: a pool skin, the player's own or the default.
 * Pool skins are completed through the server's profile lookup off the main thread and fetched
 * again after refresh-hours; one not fetched yet shows as the default skin until it comes in.
 */
package net.torvaren.core.nick;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.torvaren.core.TorvarenCorePlugin;

import org.bukkit.entity.Player;

@Singleton
public final class NickSkins {

    private record Skin(ProfileProperty textures, long fetched) {
    }

    private final TorvarenCorePlugin plugin;
    private final NickSettings.Skins skins;
    private final Map<UUID, PlayerProfile> own = new ConcurrentHashMap<>();
    private final Map<String, Skin> pool = new ConcurrentHashMap<>();
    private final Map<UUID, String> shown = new ConcurrentHashMap<>();

    @Inject
    public NickSkins(TorvarenCorePlugin plugin, NickSettings settings) {
        this.plugin = plugin;
        this.skins = settings.skins();
    }

    void show(Player player, String nick) {
        if (skins.mode() == NickSettings.SkinMode.OWN) {
            return;
        }
        PlayerProfile real = own.computeIfAbsent(player.getUniqueId(), uuid -> player.getPlayerProfile());
        shown.put(player.getUniqueId(), nick);
        PlayerProfile profile = plugin.getServer().createProfile(real.getId(), real.getName());
        if (skins.mode() == NickSettings.SkinMode.POOL && !skins.pool().isEmpty()) {
            String name = skins.pool().get(Math.floorMod(nick.hashCode(), skins.pool().size()));
            Skin skin = pool.get(name);
            if (skin != null) {
                profile.getProperties().add(skin.textures());
            }
            if (skin == null || System.currentTimeMillis() - skin.fetched() > skins.refreshMillis()) {
                plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
                    PlayerProfile lookup = plugin.getServer().createProfile(name);
                    if (lookup.complete(true)) {
                        lookup.getProperties().stream().filter(property -> property.getName().equals("textures"))
                                .findFirst().ifPresent(textures -> {
                                    pool.put(name, new Skin(textures, System.currentTimeMillis()));
                                    plugin.getServer().getScheduler().runTask(plugin, () -> {
                                        if (player.isOnline() && nick.equals(shown.get(player.getUniqueId()))) {
                                            show(player, nick);
                                        }
                                    });
                                });
                    }
                });
            }
        }
        player.setPlayerProfile(profile);
    }

    void hide(Player player) {
        shown.remove(player.getUniqueId());
        PlayerProfile real = own.remove(player.getUniqueId());
        if (real != null) {
            player.setPlayerProfile(real);
        }
    }
}
