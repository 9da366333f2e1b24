/*
 * /heal [player] restores health, hunger, fire and harmful effects; /feed [player] only hunger.
 */
package net.torvaren.core.essentials;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

@Singleton
public final class RestoreCommand extends EssentialsCommand {
  @Inject
  public RestoreCommand(EssentialsSupport support) {
    super(support);
  }

  @Override
  @SuppressWarnings("deprecation")
  void run(CommandSender sender, EssentialsFeature feature, String name, String[] args) {
    Player target = support.target(sender, args, 0, feature);
    if (target == null) {
      return;
    }
    // Both /heal and /feed fill hunger and saturation to 20.
    target.setFoodLevel(20);
    target.setSaturation(20f);
    if (feature == EssentialsFeature.HEAL) {
      // Health is set to the player's own maximum, so a raised maximum is filled as well. The
      // deprecation suppression covers this call.
      target.setHealth(target.getMaxHealth());
      target.setFireTicks(0);
      // The loop runs over a copy taken before any removal. Only effects in the harmful category
      // go, and beneficial and neutral ones stay.
      for (PotionEffect effect : List.copyOf(target.getActivePotionEffects())) {
        if (effect.getType().getEffectCategory() == PotionEffectType.Category.HARMFUL) {
          target.removePotionEffect(effect.getType());
        }
      }
    }
    // The message key follows the feature: "essentials.healed" or "essentials.fed".
    support.reply(sender, "essentials." + (feature == EssentialsFeature.HEAL ? "healed" : "fed"),
        EssentialsSupport.player(target));
  }
}
