/*
 * The skin a shown nick wears, from nick.yml's skins: a pool skin, the player's own or the default.
 * Pool skins are completed through the server's profile lookup off the main thread, shared with
 * the other servers in the document store and fetched again after refresh-hours; one not fetched
 * yet shows as the default skin until it comes in.
 */
package net.torvaren.core.nick;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;
import com.google.gson.JsonObject;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.torvaren.core.TorvarenCorePlugin;
import net.torvaren.shared.platform.CoreServices;
import net.torvaren.shared.storage.DocumentStore;

import org.bukkit.entity.Player;

/**
 * show and hide run on the main thread and the fetch task runs async, and both touch the three
 * maps, which is why they are concurrent maps.
 */
@Singleton
public final class NickSkins {

    private record Skin(ProfileProperty textures, long fetched) {
    }

    private static final String COLLECTION = "nick-skins";

    private final TorvarenCorePlugin plugin;
    private final NickSettings.Skins skins;
    private final DocumentStore documents;
    /**
     * Holds the real profile taken the first time a nick is shown, and hide puts it back.
     */
    private final Map<UUID, PlayerProfile> own = new ConcurrentHashMap<>();
    /**
     * Caches the fetched textures, keyed by pool skin name.
     */
    private final Map<String, Skin> pool = new ConcurrentHashMap<>();
    /**
     * Holds the nick each player currently shows. A finished fetch checks it so that it skips a
     * player who has since changed nick or been hidden.
     */
    private final Map<UUID, String> shown = new ConcurrentHashMap<>();

    @Inject
    public NickSkins(TorvarenCorePlugin plugin, NickSettings settings, CoreServices services) {
        this.plugin = plugin;
        this.skins = settings.skins();
        this.documents = services.documents();
    }

    void show(Player player, String nick) {
        // In OWN mode nothing is recorded, so a later hide finds no real profile and leaves the
        // player's profile alone.
        if (skins.mode() == NickSettings.SkinMode.OWN) {
            return;
        }
        // computeIfAbsent keeps the first profile. A second show while nicked therefore never
        // records the nicked profile as the real one.
        PlayerProfile real = own.computeIfAbsent(player.getUniqueId(), uuid -> player.getPlayerProfile());
        shown.put(player.getUniqueId(), nick);
        // The fresh profile carries only the real id and name with no properties, so it shows the
        // default skin unless pool textures are added below.
        PlayerProfile profile = plugin.getServer().createProfile(real.getId(), real.getName());
        if (skins.mode() == NickSettings.SkinMode.POOL && !skins.pool().isEmpty()) {
            // floorMod keeps the index in range for negative hash codes. For a hash of -7 and a
            // pool of 3 it gives 2. The same nick picks the same pool entry as long as the pool
            // list stays the same.
            String name = skins.pool().get(Math.floorMod(nick.hashCode(), skins.pool().size()));
            Skin skin = pool.get(name);
            if (skin != null) {
                profile.getProperties().add(skin.textures());
            }
            // A stale skin that is cached is still applied above, and a fresh copy is fetched in
            // the background.
            if (stale(skin)) {
                plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
                    // The shared store is tried first, and a stored skin is used only if it is not
                    // stale. Otherwise the name is looked up through the profile service.
                    Skin fetched = documents.load(COLLECTION, name).map(doc -> new Skin(new ProfileProperty("textures",
                            doc.get("value").getAsString(), doc.get("signature").getAsString()), doc.get("fetched").getAsLong()))
                            .filter(stored -> !stale(stored)).orElseGet(() -> fetch(name));
                    if (fetched != null) {
                        pool.put(name, fetched);
                        // The profile is applied back on the main thread. Calling show again finds
                        // the skin cached and fresh, so it starts no further fetch.
                        plugin.getServer().getScheduler().runTask(plugin, () -> {
                            if (player.isOnline() && nick.equals(shown.get(player.getUniqueId()))) {
                                show(player, nick);
                            }
                        });
                    }
                });
            }
        }
        player.setPlayerProfile(profile);
    }

    private boolean stale(Skin skin) {
        // Fresh while the age is at most refreshMillis, so an age exactly equal to the limit still
        // counts as fresh.
        return skin == null || System.currentTimeMillis() - skin.fetched() > skins.refreshMillis();
    }

    private Skin fetch(String name) {
        PlayerProfile lookup = plugin.getServer().createProfile(name);
        // complete(true) blocks on the profile lookup, which is why fetch runs only inside the
        // async task. A failed lookup, or one without textures, gives null.
        ProfileProperty textures = !lookup.complete(true) ? null : lookup.getProperties().stream()
                .filter(property -> property.getName().equals("textures")).findFirst().orElse(null);
        if (textures == null) {
            return null;
        }
        JsonObject doc = new JsonObject();
        doc.addProperty("value", textures.getValue());
        doc.addProperty("signature", textures.getSignature());
        doc.addProperty("fetched", System.currentTimeMillis());
        // Saving puts the skin in the shared store, so other servers load it instead of looking it
        // up again.
        documents.save(COLLECTION, name, doc);
        return new Skin(textures, doc.get("fetched").getAsLong());
    }

    void hide(Player player) {
        // The shown entry is cleared first, so a fetch still in flight finds no match and does not
        // reapply the nick's skin.
        shown.remove(player.getUniqueId());
        PlayerProfile real = own.remove(player.getUniqueId());
        // real is null in OWN mode or when no nick was shown, and then the profile is left
        // unchanged.
        if (real != null) {
            player.setPlayerProfile(real);
        }
    }
}
