/*
 * The look shared by every menu: titles in the brand colours and buttons whose name and lore are
 * MiniMessage texts run through the TextFormatter, without the italics Minecraft gives item names.
 */
package net.torvaren.core.gui;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.torvaren.shared.text.TextFormatter;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/** Builds menu titles and buttons in the network's style. */
@Singleton
public final class MenuStyle {

    private final TextFormatter formatter;

    @Inject
    public MenuStyle(TextFormatter formatter) {
        this.formatter = formatter;
    }

    /** A menu title in the brand's primary colour. */
    public Component title(String text) {
        return formatter.format("<brand_primary>" + text);
    }

    /**
     * A button. The icon is a material name such as {@code DIAMOND_SWORD}; an unknown one shows as
     * paper.
     */
    public ItemStack button(String icon, String name, List<String> lore) {
        Material material = icon == null ? null : Material.matchMaterial(icon);
        ItemStack item = new ItemStack(material == null ? Material.PAPER : material);
        item.editMeta(meta -> {
            meta.displayName(plain(formatter.format(name)));
            meta.lore(lore.stream().map(line -> plain(formatter.format(line))).toList());
        });
        return item;
    }

    private static Component plain(Component text) {
        return text.decorationIfAbsent(TextDecoration.ITALIC, TextDecoration.State.FALSE);
    }
}
