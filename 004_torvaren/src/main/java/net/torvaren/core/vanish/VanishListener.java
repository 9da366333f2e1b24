/*
 * Makes vanish hold on this server: joining players do not see vanished ones, a vanished player
 * joins and leaves without a message and stays vanished when he comes back, and the vanish
 * settings take effect (containers open as a silent read-only copy, blocks break without sound
 * and particles, no damage except the void and /kill, no hunger, mobs ignore him). Stop reveals everyone.
 */
package net.torvaren.core.vanish;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.kyori.adventure.text.Component;
import net.torvaren.core.TorvarenCorePlugin;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.Container;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;

/**
 * Connects vanish to server events, and its start and stop methods set up and undo hiding outside
 * those events.
 */
@Singleton
public final class VanishListener implements Listener {

    private final TorvarenCorePlugin plugin;
    private final PaperVanishService vanish;
    private final InventoryInspector inspector;

    @Inject
    public VanishListener(TorvarenCorePlugin plugin, PaperVanishService vanish, InventoryInspector inspector) {
        this.plugin = plugin;
        this.vanish = vanish;
        this.inspector = inspector;
    }

    /**
     * Hides vanished players from each player already online, since those players have no join
     * event still to come.
     */
    public void start() {
        plugin.getServer().getOnlinePlayers().forEach(vanish::hideFrom);
    }

    public void stop() {
        // Shows every vanished player again and empties the set, so nobody stays hidden or
        // vanished afterwards.
        vanish.revealAll();
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // The joiner is first hidden from vanished players. If he is vanished himself, his join
        // message is cleared and rejoin hides him from the others again.
        vanish.hideFrom(player);
        if (vanish.isVanished(player.getUniqueId())) {
            event.joinMessage(null);
            vanish.rejoin(player);
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onQuit(PlayerQuitEvent event) {
        // His id stays in the set after quitting, which is how rejoin finds him later.
        if (vanish.isVanished(event.getPlayer().getUniqueId())) {
            event.quitMessage(null);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onDamage(EntityDamageEvent event) {
        // Void and kill causes still pass, so a vanished player can still fall out of the world or
        // be killed by command.
        if (vanish.settings().invincible() && vanished(event.getEntity())
                && event.getCause() != EntityDamageEvent.DamageCause.VOID
                && event.getCause() != EntityDamageEvent.DamageCause.KILL) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onHunger(FoodLevelChangeEvent event) {
        // Only a drop in food level is cancelled, so eating still works: 20 to 19 is cancelled,
        // but 15 to 19 passes.
        if (vanish.settings().noHunger() && vanished(event.getEntity())
                && event.getFoodLevel() < event.getEntity().getFoodLevel()) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onTarget(EntityTargetEvent event) {
        // A null target, such as a mob dropping its target, gives false in vanished.
        if (vanish.settings().mobsIgnore() && vanished(event.getTarget())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onContainer(PlayerInteractEvent event) {
        // For RIGHT_CLICK_BLOCK the clicked block is present, so getClickedBlock needs no null
        // check here.
        if (vanish.settings().silentContainers() && event.getAction() == Action.RIGHT_CLICK_BLOCK && vanished(event.getPlayer())
                && event.getClickedBlock().getState() instanceof Container container) {
            // Cancelling keeps the real container from opening. A snapshot copy is shown instead,
            // and changes to it never reach the block.
            event.setCancelled(true);
            // The size is rounded up to a multiple of nine: a hopper's 5 slots give (5+8)/9*9 = 9,
            // and a 27-slot chest stays 27.
            Inventory copy = Bukkit.createInventory(null, (container.getInventory().getSize() + 8) / 9 * 9, Component.text("Chest"));
            copy.setContents(container.getInventory().getContents());
            // Going through the inspector makes clicks in the copy cancelled as well.
            inspector.view(event.getPlayer(), copy);
        }
    }

    /**
     * At HIGHEST priority and skipping cancelled events, it acts only on breaks no earlier
     * listener refused.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        if (vanish.settings().silentBlocks() && vanished(event.getPlayer())) {
            // The normal break is cancelled and the block is removed by hand below, without its
            // usual effects.
            event.setCancelled(true);
            if (event.getPlayer().getGameMode() == GameMode.CREATIVE) {
                // In creative mode there are no drops, so the block just turns to air.
                event.getBlock().setType(Material.AIR);
            } else {
                // Drops what the held tool would give; false switches the break effect off.
                event.getBlock().breakNaturally(event.getPlayer().getInventory().getItemInMainHand(), false);
            }
        }
    }

    private boolean vanished(Object entity) {
        // Non-players and null give false, so callers can pass event entities and targets
        // directly.
        return entity instanceof Player player && vanish.isVanished(player.getUniqueId());
    }
}
