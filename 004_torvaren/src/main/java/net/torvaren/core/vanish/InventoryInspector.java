/*
 * Lets a vanished player with torvaren.vanish.inspect right-click another player to watch his
 * inventory, armour and off hand live. The view (also of silent containers) is read only and ends when it is closed.
 */
package net.torvaren.core.vanish;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;

/**
 * Tracks which staff hold a read-only view. View adds them, every click by them is cancelled, and
 * closing the view or quitting drops them again.
 */
@Singleton
public final class InventoryInspector implements Listener {

    public static final String PERMISSION = "torvaren.vanish.inspect";

    private final PaperVanishService vanish;
    private final Set<UUID> inspecting = ConcurrentHashMap.newKeySet();

    @Inject
    public InventoryInspector(PaperVanishService vanish) {
        this.vanish = vanish;
    }

    @EventHandler(ignoreCancelled = true)
    public void onInteract(PlayerInteractEntityEvent event) {
        Player staff = event.getPlayer();
        // Only the main-hand interaction passes, so one right-click opens the view once; the
        // clicked entity must be a player, inspection must be on in the settings, and the staff
        // must be vanished and hold the permission.
        if (event.getHand() != EquipmentSlot.HAND || !(event.getRightClicked() instanceof Player target)
                || !vanish.settings().inspectInventories() || !vanish.isVanished(staff.getUniqueId())
                || !staff.hasPermission(PERMISSION)) {
            return;
        }
        // Cancelling keeps the normal interaction with the target from going ahead as well.
        event.setCancelled(true);
        view(staff, target.getInventory());
    }

    /**
     * Also used by VanishListener for its silent container copies, so both kinds of view get the
     * same read-only handling. The id is added after opening because opening closes any view
     * already open, and that close would remove an entry added earlier.
     */
    void view(Player staff, Inventory inventory) {
        staff.openInventory(inventory);
        inspecting.add(staff.getUniqueId());
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // While a staff member is inspecting, every click is cancelled, including clicks on his
        // own slots in that view.
        if (inspecting.contains(event.getWhoClicked().getUniqueId())) {
            event.setCancelled(true);
        }
    }


    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        // Any close ends the read-only state, so the staff member's next inventory behaves
        // normally.
        inspecting.remove(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        inspecting.remove(event.getPlayer().getUniqueId());
    }
}
