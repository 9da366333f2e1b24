/*
 * Staff mode of this server. Turning it on stores it in the shared document store, so it stays on
 * across servers, and applies the staff-mode settings: a nick (given again on every join, even
 * after an /unnick in between) and vanish, each only while its module runs. Turning it off takes
 * both away.
 */
package net.torvaren.core.staff;

import static net.kyori.adventure.text.minimessage.tag.resolver.Placeholder.unparsed;

import com.google.gson.JsonObject;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.torvaren.core.CoreModules;
import net.torvaren.core.ModuleState;
import net.torvaren.core.TorvarenCorePlugin;
import net.torvaren.core.admin.Replies;
import net.torvaren.core.nick.NickManager;
import net.torvaren.core.vanish.PaperVanishService;
import net.torvaren.shared.platform.CoreServices;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

@Singleton
public final class StaffModeService implements Listener {

    public static final String PERMISSION = "torvaren.staff";
    /**
     * A document's presence in this collection is the whole staff-mode flag; its content only
     * repeats the UUID.
     */
    static final String COLLECTION = "staff-mode";

    private final CoreServices services;
    private final ModuleState modules;
    private final PaperVanishService vanish;
    /**
     * NickManager is fetched through the provider only when the nick part applies.
     */
    private final Provider<NickManager> nicks;
    /**
     * Read once from config.yml when the service is built, so later edits take effect only for a
     * new instance.
     */
    private final StaffModeSettings settings;
    private final Replies replies;
    /**
     * Players on this server who are in staff mode; joins and quits keep it in step.
     */
    private final Set<UUID> active = ConcurrentHashMap.newKeySet();

    @Inject
    public StaffModeService(TorvarenCorePlugin plugin, CoreServices services, ModuleState modules,
                            PaperVanishService vanish, Provider<NickManager> nicks, Replies replies) {
        this.replies = replies;
        this.services = services;
        this.modules = modules;
        this.vanish = vanish;
        this.nicks = nicks;
        this.settings = StaffModeSettings.load(plugin.getDataFolder().toPath().resolve("config.yml"));
    }

    public boolean active(UUID player) {
        return active.contains(player);
    }

    public boolean set(Player player, boolean on) {
        UUID uuid = player.getUniqueId();
        // add and remove return false when nothing changed. Asking for the current state therefore
        // returns false and leaves both the store and the settings alone.
        if (on ? !active.add(uuid) : !active.remove(uuid)) {
            return false;
        }
        if (on) {
            JsonObject doc = new JsonObject();
            doc.addProperty("uuid", uuid.toString());
            // The stored document is what makes staff mode come back on when the player joins
            // another server; deleting it ends that.
            services.documents().save(COLLECTION, uuid.toString(), doc);
        } else {
            services.documents().delete(COLLECTION, uuid.toString());
        }
        apply(player, on);
        return true;
    }

    private void apply(Player player, boolean on) {
        // Vanish is applied only if the setting and the module are both on. The message goes out
        // only when setVanished reports a change.
        if (settings.vanish() && modules.enabled(CoreModules.VANISH) && vanish.setVanished(player.getUniqueId(), on)) {
            replies.send(player, on ? "vanish.enabled" : "vanish.disabled");
        }
        if (settings.nick() && modules.enabled(CoreModules.NICK)) {
            NickManager manager = nicks.get();
            // Turning off removes any nick the player has, including one chosen by hand. The
            // message comes only if a nick was removed.
            if (!on && manager.unnick(player)) {
                replies.send(player, "nick.removed");
            } else if (on && manager.chosenNick(player.getUniqueId()).isEmpty()
                    && manager.nick(player, null) == NickManager.Result.SET) {
                replies.send(player, "nick.set", unparsed("nick", manager.chosenNick(player.getUniqueId()).orElse("")));
            }
        }
    }

    /**
     * With HIGH priority this handler runs after the lower-priority join handlers.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // The store is read during the join event. Whenever the document is present, the player is
        // marked active and the settings are applied again, so a missing nick is given anew.
        if (services.documents().load(COLLECTION, player.getUniqueId().toString()).isPresent()) {
            active.add(player.getUniqueId());
            apply(player, true);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Only the in-memory mark is dropped; the stored document stays, so staff mode persists to
        // the next join.
        active.remove(event.getPlayer().getUniqueId());
    }
}
