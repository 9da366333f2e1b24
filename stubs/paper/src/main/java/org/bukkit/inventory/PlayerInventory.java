// Stand-in for Paper's org.bukkit.inventory.PlayerInventory: slots 0-35 storage, 36-39 armour, 40 off hand.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface PlayerInventory extends Inventory {
    ItemStack getHelmet();
    void setHelmet(ItemStack helmet);
    ItemStack getItemInMainHand();
    void setItemInMainHand(ItemStack item);
    ItemStack getItemInOffHand();
    @Override
    HumanEntity getHolder();
}
