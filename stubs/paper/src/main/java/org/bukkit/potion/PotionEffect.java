// Stand-in for Paper's org.bukkit.potion.PotionEffect.
package org.bukkit.potion;

public class PotionEffect {
    private final PotionEffectType type;

    /**
     * Unlike Bukkit, duration and amplifier are dropped.
     */
    public PotionEffect(PotionEffectType type, int duration, int amplifier) { this.type = type; }

    public PotionEffectType getType() { return type; }
}
