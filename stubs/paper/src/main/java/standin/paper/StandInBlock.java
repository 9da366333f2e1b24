// Stand-in server: a block that tests hand to block events; a chest keeps an inventory.
package standin.paper;

import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.block.*;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public final class StandInBlock implements Block {
    private Material type;
    private final Inventory chest = new Inv(null, 27, Component.text("Chest"));

    public StandInBlock(Material type) { this.type = type; }

    @Override public Material getType() { return type; }
    @Override public void setType(Material type) { this.type = type; }
    @Override public BlockState getState() { return type == Material.CHEST ? (Container) () -> chest : new BlockState() { }; }

    @Override
    public boolean breakNaturally(ItemStack tool, boolean triggerEffect) {
        // The block turns to air without dropping items, unlike Bukkit, which drops them.
        boolean broken = !type.isAir();
        type = Material.AIR;
        return broken;
    }
}
