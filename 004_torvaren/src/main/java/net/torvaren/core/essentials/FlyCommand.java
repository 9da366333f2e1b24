/*
 * /fly [player] toggles flying and records it in FlightGrants, so /fly flight outlasts unvanish.
 */
package net.torvaren.core.essentials;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@Singleton
public final class FlyCommand extends EssentialsCommand {
  private final FlightGrants grants;

  @Inject
  public FlyCommand(EssentialsSupport support, FlightGrants grants) {
    super(support);
    this.grants = grants;
  }

  @Override
  void run(CommandSender sender, EssentialsFeature feature, String name, String[] args) {
    Player target = support.target(sender, args, 0, feature);
    if (target == null) {
      return;
    }
    // Toggles on allow-flight, not on whether the player is in the air at that moment.
    boolean fly = !target.getAllowFlight();
    target.setAllowFlight(fly);
    // Taking away allow-flight alone could leave a player in the air flying, so flying is also
    // stopped.
    if (!fly) {
      target.setFlying(false);
    }
    // Recorded after each toggle, so unvanish can tell that this flight came from /fly.
    grants.set(target.getUniqueId(), fly);
    support.reply(sender, fly ? "essentials.fly-on" : "essentials.fly-off", EssentialsSupport.player(target));
  }
}
