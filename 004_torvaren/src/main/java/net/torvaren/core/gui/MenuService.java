/*
 * Opens chest menus and answers their clicks. Each open menu is its own inventory holder carrying
 * the click handler, so a click in the top inventory is cancelled, plays the click sound from the
 * menu settings and hands the raw slot to the handler. Dragging into a menu is cancelled as well;
 * closing the menu drops the handler with the inventory.
 */
package net.torvaren.core.gui;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Map;
import java.util.function.IntConsumer;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.sound.Sound;
import net.kyori.adventure.text.Component;
import net.torvaren.core.config.MenuSettings;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/** The menus of the suite: chest inventories whose items are buttons. */
@Singleton
public final class MenuService implements Listener {

    private final Sound click;

    @Inject
    public MenuService(MenuSettings settings) {
        this.click = Sound.sound(Key.key(settings.clickSound()), Sound.Source.MASTER,
                settings.clickVolume(), settings.clickPitch());
    }

    /**
     * Opens a menu of {@code rows} rows (1 to 6) for the player.
     *
     * @param items   the buttons by slot
     * @param onClick told the raw slot of every click in the menu
     */
    public void open(Player player, Component title, int rows, Map<Integer, ItemStack> items, IntConsumer onClick) {
        Menu menu = new Menu(onClick);
        menu.inventory = Bukkit.createInventory(menu, 9 * Math.max(1, Math.min(6, rows)), title);
        items.forEach((slot, item) -> {
            if (slot >= 0 && slot < menu.inventory.getSize()) menu.inventory.setItem(slot, item);
        });
        player.openInventory(menu.inventory);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof Menu menu)) return;
        event.setCancelled(true);
        int slot = event.getRawSlot();
        if (slot < 0 || slot >= menu.inventory.getSize() || menu.inventory.getItem(slot) == null) return;
        if (event.getWhoClicked() instanceof Player player) player.playSound(click);
        menu.onClick.accept(slot);
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        if (event.getInventory().getHolder() instanceof Menu) event.setCancelled(true);
    }

    /** One open menu; the inventory and its handler go away together when it is closed. */
    private static final class Menu implements InventoryHolder {
        private final IntConsumer onClick;
        private Inventory inventory;

        private Menu(IntConsumer onClick) {
            this.onClick = onClick;
        }

        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }
}
