// Stand-in for Paper's org.bukkit.potion.PotionEffectType: a few effect kinds with Paper's category.
package org.bukkit.potion;

/**
 * Each constant knows only its category, while Paper's types also carry a key and name.
 */
public abstract class PotionEffectType {
    public static final PotionEffectType SPEED = of(Category.BENEFICIAL);
    public static final PotionEffectType REGENERATION = of(Category.BENEFICIAL);
    public static final PotionEffectType SLOWNESS = of(Category.HARMFUL);
    public static final PotionEffectType POISON = of(Category.HARMFUL);
    public static final PotionEffectType WITHER = of(Category.HARMFUL);
    public static final PotionEffectType BLINDNESS = of(Category.HARMFUL);
    public static final PotionEffectType GLOWING = of(Category.NEUTRAL);

    public abstract Category getEffectCategory();

    private static PotionEffectType of(Category category) {
        return new PotionEffectType() {
            @Override public Category getEffectCategory() { return category; }
        };
    }

    public enum Category { BENEFICIAL, HARMFUL, NEUTRAL }
}
