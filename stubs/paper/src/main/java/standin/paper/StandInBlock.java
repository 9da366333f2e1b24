// Stand-in server: a block for tests to hand to block events.
package standin.paper;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

public final class StandInBlock implements Block {
    private Material type;

    public StandInBlock(Material type) { this.type = type; }

    @Override public Material getType() { return type; }
    @Override public void setType(Material type) { this.type = type; }

    @Override
    public boolean breakNaturally(ItemStack tool, boolean triggerEffect) {
        boolean broken = !type.isAir();
        type = Material.AIR;
        return broken;
    }
}
