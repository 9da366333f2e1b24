/*
 * Reads the per-feature switches, then walks every feature and each command name it declares.
 * Enabled names get an executor from the Guice injector, set as both executor and tab completer.
 * Disabled names are unregistered and removed from the server's command map. The list of active
 * features it returns also decides whether the inventory listeners are registered.
 */
package net.torvaren.core.essentials;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.torvaren.core.TorvarenCorePlugin;

import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabExecutor;

/**
 * The essentials command layer: installs the command executors, honoring the per-command
 * switches in config.yml. A disabled command is unregistered from the command map and removed
 * from its known commands.
 */
@Singleton
public final class EssentialsCommands {
  /** Feature keys mapped to the executor class that serves them; one executor may serve several names. */
  private static final Map<EssentialsFeature, Class<? extends TabExecutor>> EXECUTORS = Map.ofEntries(
      Map.entry(EssentialsFeature.TPALL, TeleportCommand.class),
      Map.entry(EssentialsFeature.TPHERE, TeleportCommand.class),
      Map.entry(EssentialsFeature.HEAL, RestoreCommand.class),
      Map.entry(EssentialsFeature.FEED, RestoreCommand.class),
      Map.entry(EssentialsFeature.FLY, FlyCommand.class),
      Map.entry(EssentialsFeature.GAMEMODE, GameModeCommand.class),
      Map.entry(EssentialsFeature.SPEED, SpeedCommand.class),
      Map.entry(EssentialsFeature.CLEARINVENTORY, ClearInventoryCommand.class),
      Map.entry(EssentialsFeature.INVSEE, InventoryCommand.class),
      Map.entry(EssentialsFeature.ENDERCHEST, InventoryCommand.class),
      Map.entry(EssentialsFeature.TIME, WorldCommand.class),
      Map.entry(EssentialsFeature.WEATHER, WorldCommand.class),
      Map.entry(EssentialsFeature.PING, PingCommand.class),
      Map.entry(EssentialsFeature.PINGTEST, PingTestCommand.class),
      Map.entry(EssentialsFeature.LIST, ListCommand.class),
      Map.entry(EssentialsFeature.HAT, HatCommand.class),
      Map.entry(EssentialsFeature.SKULL, SkullCommand.class));

  private final TorvarenCorePlugin plugin;
  /**
   * Asked for an executor only when a feature is enabled, so disabled features never request their
   * executor class.
   */
  private final Injector injector;

  @Inject
  public EssentialsCommands(TorvarenCorePlugin plugin, Injector injector) {
    this.plugin = plugin;
    this.injector = injector;
  }

  /**
   * Wires the executors. A disabled {@code moduleEnabled} switch turns every command off; otherwise
   * each feature follows its config key. Returns the active features.
   */
  public List<EssentialsFeature> install(boolean moduleEnabled) {
    // With the module off, the file is neither read nor repaired. The empty settings would answer
    // true for every feature, so the moduleEnabled term in the loop is what keeps every command
    // off.
    EssentialsSettings settings =
        moduleEnabled
            ? EssentialsSettings.load(plugin.getDataFolder().toPath().resolve("config.yml"))
            : new EssentialsSettings(Map.of());
    List<EssentialsFeature> active = new ArrayList<>();

    // Every feature is visited whether enabled or not, so each command name a feature declares
    // must exist in plugin.yml.
    for (EssentialsFeature feature : EssentialsFeature.values()) {
      boolean enabled = moduleEnabled && settings.enabled(feature);
      for (String name : feature.commands()) {
        PluginCommand command = plugin.getCommand(name);
        // The throw stops install partway: commands handled earlier in the loop keep their new
        // state, and no list is returned.
        if (command == null) {
          // plugin.yml lost a command entry.
          throw new IllegalStateException("command " + name + " is missing from plugin.yml");
        }
        if (enabled) {
          // Features sharing an executor class, such as HEAL and FEED, each make their own
          // getInstance call; whether they get one shared instance depends on that class's
          // binding.
          TabExecutor executor = injector.getInstance(EXECUTORS.get(feature));
          command.setExecutor(executor);
          command.setTabCompleter(executor);
        } else {
          // Off: unregistered and dropped from the known commands of the command map.
          command.unregister(plugin.getServer().getCommandMap());
          // Bukkit can keep the same command under several labels, such as a plain and a
          // plugin-prefixed one, so removal goes by identity over all values rather than by a
          // single key.
          plugin
              .getServer()
              .getCommandMap()
              .getKnownCommands()
              .values()
              .removeIf(known -> known == command);
        }
      }
      if (enabled) {
        active.add(feature);
      }
    }

    // The listeners are registered once per install call, and only when at least one inventory
    // feature is active.
    if (active.contains(EssentialsFeature.INVSEE)
        || active.contains(EssentialsFeature.ENDERCHEST)) {
      plugin.getServer().getPluginManager().registerEvents(injector.getInstance(InventoryWatch.class), plugin);
      plugin.getServer().getPluginManager().registerEvents(injector.getInstance(FlightGrants.class), plugin);
    }
    // Returns an unmodifiable copy, so callers cannot change the list built here.
    return List.copyOf(active);
  }
}
