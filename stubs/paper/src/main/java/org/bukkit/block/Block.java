// Stand-in for Paper's org.bukkit.block.Block.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public interface Block {
    Material getType();
    void setType(Material type);
    BlockState getState();
    boolean breakNaturally(ItemStack tool, boolean triggerEffect);
}
