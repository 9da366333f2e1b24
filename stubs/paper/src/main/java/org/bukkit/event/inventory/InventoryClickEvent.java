// Stand-in for Paper's org.bukkit.event.inventory.InventoryClickEvent (raw slots run through the top inventory first).
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot;
    private final ClickType click;

    public InventoryClickEvent(InventoryView view, int slot, ClickType click) {
        super(view);
        this.rawSlot = slot;
        this.click = click;
    }

    public int getRawSlot() { return rawSlot; }
    public int getSlot() { return getView().convertSlot(rawSlot); }
    public ClickType getClick() { return click; }
    public boolean isLeftClick() { return click.isLeftClick(); }
    public boolean isRightClick() { return click.isRightClick(); }
    public boolean isShiftClick() { return click.isShiftClick(); }
    public ItemStack getCurrentItem() { return getView().getItem(rawSlot); }
    /**
     * Negative raw slots, such as clicks outside the window, give the top inventory here; Bukkit
     * gives null.
     */
    public Inventory getClickedInventory() { return rawSlot < getView().getTopInventory().getSize() ? getView().getTopInventory() : getView().getBottomInventory(); }
}
