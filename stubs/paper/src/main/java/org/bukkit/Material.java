// Stand-in for Paper's org.bukkit.Material: the item names menus and commands use, plus common ones.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, STONE, GRASS_BLOCK, DIRT, OAK_PLANKS, GLASS, CHEST, ENDER_CHEST, CRAFTING_TABLE, ANVIL, BEACON, BARRIER,
    COMMAND_BLOCK, OAK_SIGN, TORCH, WHITE_WOOL, RED_WOOL, LIME_WOOL, GRAY_STAINED_GLASS_PANE, BLACK_STAINED_GLASS_PANE,
    WHITE_STAINED_GLASS_PANE, RED_DYE, LIME_DYE, GRAY_DYE, PLAYER_HEAD, PAPER, BOOK, WRITABLE_BOOK, NAME_TAG, MAP,
    COMPASS, CLOCK, FEATHER, ARROW, BOW, IRON_SWORD, DIAMOND_SWORD, DIAMOND_HELMET, DIAMOND, EMERALD, GOLD_INGOT,
    IRON_INGOT, NETHER_STAR, GOLDEN_APPLE, BREAD, CAKE, POTION, ENDER_PEARL, ENDER_EYE, BLAZE_ROD, BONE, SNOWBALL,
    TOTEM_OF_UNDYING, LEAD, ARMOR_STAND, BELL, CAMPFIRE, ENCHANTING_TABLE;

    public boolean isAir() { return this == AIR; }

    public static Material matchMaterial(String name) {
        // Bukkit also turns whitespace runs into underscores and drops non-word characters; this
        // stub replaces single spaces only.
        String key = name.strip().toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replace(' ', '_');
        try {
            return valueOf(key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
