// Stand-in server: inventories, what a player has open, and item meta.
package standin.paper;

import java.util.*;

import com.destroystokyo.paper.profile.PlayerProfile;
import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.*;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class Inv implements Inventory {
    final ItemStack[] items;
    final InventoryHolder holder;
    final Component title;

    Inv(InventoryHolder holder, int size, Component title) {
        this.items = new ItemStack[size];
        this.holder = holder;
        this.title = title;
    }

    @Override public int getSize() { return items.length; }
    @Override public ItemStack getItem(int index) { return items[index]; }
    @Override public void setItem(int index, ItemStack item) { items[index] = item == null || item.isEmpty() ? null : item; }
    @Override public ItemStack[] getContents() { return items.clone(); }
    @Override public void clear() { Arrays.fill(items, null); }
    @Override public InventoryHolder getHolder() { return holder; }

    /**
     * A shorter array leaves the later slots as they were here, while Paper empties them.
     */
    @Override public void setContents(ItemStack[] contents) { System.arraycopy(contents, 0, items, 0, contents.length); }

    /**
     * Each stack goes whole into the first empty slot, only 0-35 for a player; unlike Paper,
     * nothing merges into similar stacks and no stack size limit applies.
     */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < stacks.length; n++) {
            int slot = 0;
            int limit = this instanceof Players ? 36 : items.length;
            while (slot < limit && items[slot] != null) slot++;
            if (slot < limit) items[slot] = stacks[n].clone();
            else left.put(n, stacks[n]);
        }
        return left;
    }

    /** A player's own inventory: 0-35 storage (0-8 the hotbar), 36-39 armour, 40 off hand. */
    static final class Players extends Inv implements PlayerInventory {
        Players(HumanEntity owner) { super(owner, 41, Component.text("Inventory")); }

        private static ItemStack air(ItemStack item) { return item == null ? new ItemStack(Material.AIR, 0) : item; }

        @Override public ItemStack getHelmet() { return items[39]; }
        @Override public void setHelmet(ItemStack helmet) { setItem(39, helmet); }
        /**
         * Always slot 0 here, where Paper uses the selected hotbar slot.
         */
        @Override public ItemStack getItemInMainHand() { return air(items[0]); }
        @Override public void setItemInMainHand(ItemStack item) { setItem(0, item); }
        @Override public ItemStack getItemInOffHand() { return air(items[40]); }
        @Override public HumanEntity getHolder() { return (HumanEntity) holder; }
    }

    /** The top inventory over the player's own: raw slots past the top run 9-35, then the hotbar 0-8. */
    record View(Inventory top, StandInPlayer player, Component title) implements InventoryView {
        @Override public Inventory getTopInventory() { return top; }
        @Override public Inventory getBottomInventory() { return player.getInventory(); }
        @Override public HumanEntity getPlayer() { return player; }

        @Override
        public int convertSlot(int rawSlot) {
            int slot = rawSlot - top.getSize();
            return slot < 0 ? rawSlot : slot < 27 ? slot + 9 : slot - 27;
        }

        Inventory inventory(int rawSlot) { return rawSlot < top.getSize() ? top : getBottomInventory(); }
        @Override public ItemStack getItem(int rawSlot) { return inventory(rawSlot).getItem(convertSlot(rawSlot)); }
        void setItem(int rawSlot, ItemStack item) { inventory(rawSlot).setItem(convertSlot(rawSlot), item); }
    }

    public static class Meta implements ItemMeta {
        Component displayName;
        List<Component> lore;

        public static Meta of(Material type) { return type == Material.PLAYER_HEAD ? new Skull() : new Meta(); }

        @Override public boolean hasDisplayName() { return displayName != null; }
        @Override public Component displayName() { return displayName; }
        @Override public void displayName(Component displayName) { this.displayName = displayName; }
        @Override public boolean hasLore() { return lore != null && !lore.isEmpty(); }
        @Override public List<Component> lore() { return lore == null ? null : new ArrayList<>(lore); }
        @Override public void lore(List<? extends Component> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }
        @Override public boolean equals(Object o) { return o instanceof Meta m && o.getClass() == getClass() && Objects.equals(displayName, m.displayName) && Objects.equals(lore, m.lore); }
        @Override public int hashCode() { return Objects.hash(displayName, lore); }

        @Override
        public Meta clone() {
            try {
                Meta copy = (Meta) super.clone();
                copy.lore(lore);
                return copy;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static final class Skull extends Meta implements SkullMeta {
        private PlayerProfile profile;

        @Override public PlayerProfile getPlayerProfile() { return profile; }
        @Override public void setPlayerProfile(PlayerProfile profile) { this.profile = profile; }
    }
}
