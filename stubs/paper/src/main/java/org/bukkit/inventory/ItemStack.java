// Stand-in for Paper's org.bukkit.inventory.ItemStack: a material, an amount and its meta.
package org.bukkit.inventory;

import java.util.Objects;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import standin.paper.Inv;

public class ItemStack implements Cloneable {
    private final Material type;
    private int amount;
    private Inv.Meta meta;

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public boolean isEmpty() { return type.isAir() || amount <= 0; }
    /**
     * Unlike Paper, which gives null meta for air, this gives meta for every material, air
     * included.
     */
    public ItemMeta getItemMeta() { return meta == null ? Inv.Meta.of(type) : meta.clone(); }

    /**
     * Always returns true here, where Paper returns false when the meta does not suit the
     * material.
     */
    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : ((Inv.Meta) itemMeta).clone();
        return true;
    }

    public boolean editMeta(Consumer<? super ItemMeta> consumer) { return editMeta(ItemMeta.class, consumer); }

    public <M extends ItemMeta> boolean editMeta(Class<M> metaClass, Consumer<? super M> consumer) {
        ItemMeta current = getItemMeta();
        if (!metaClass.isInstance(current)) return false;
        consumer.accept(metaClass.cast(current));
        return setItemMeta(current);
    }

    public boolean isSimilar(ItemStack stack) { return stack != null && stack.type == type && Objects.equals(stack.meta, meta); }
    @Override public boolean equals(Object o) { return o instanceof ItemStack stack && stack.amount == amount && isSimilar(stack); }
    @Override public int hashCode() { return Objects.hash(type, amount, meta); }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta == null ? null : meta.clone();
        return copy;
    }
}
