// Stand-in for Paper's org.bukkit.inventory.InventoryView: the top inventory a player looks at over their own.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.HumanEntity;

public interface InventoryView {
    Inventory getTopInventory();
    Inventory getBottomInventory();
    HumanEntity getPlayer();
    Component title();
    ItemStack getItem(int rawSlot);
    int convertSlot(int rawSlot);
}
