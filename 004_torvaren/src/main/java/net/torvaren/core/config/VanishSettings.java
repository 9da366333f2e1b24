/*
 * Loads the seven vanish switches from a YAML config into a record. Every missing key is written
 * as true, and the file is saved only when a key was added.
 */
package net.torvaren.core.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.spongepowered.configurate.CommentedConfigurationNode;
import org.spongepowered.configurate.ConfigurationNode;
import org.spongepowered.configurate.serialize.SerializationException;
import org.spongepowered.configurate.yaml.NodeStyle;
import org.spongepowered.configurate.yaml.YamlConfigurationLoader;

/// The `vanish` section of the config: which effects vanish has.
public record VanishSettings(
    boolean silentContainers,
    boolean silentBlocks,
    boolean flight,
    boolean invincible,
    boolean noHunger,
    boolean mobsIgnore,
    boolean inspectInventories) {

  /// Every vanish option switched on.
  public static final VanishSettings DEFAULT =
      new VanishSettings(true, true, true, true, true, true, true);

  /// Reads `vanish` out of `file`, writes missing keys with their
  /// defaults and saves the file when anything was added.
  public static VanishSettings load(final Path file) {
    try {
      final YamlConfigurationLoader loader = YamlConfigurationLoader.builder()
          .path(file)
          .nodeStyle(NodeStyle.BLOCK)
          .indent(2)
          .build();
      final CommentedConfigurationNode root = loader.load();
      final ConfigurationNode vanish = root.node("vanish");
      // The map serves both as the list of keys with their defaults and as the holder of the
      // results. LinkedHashMap keeps this insertion order, so missing keys are written to the file
      // in this order.
      final Map<String, Boolean> values = new LinkedHashMap<>();
      values.put("silent-containers", true);
      values.put("silent-blocks", true);
      values.put("flight", true);
      values.put("invincible", true);
      values.put("no-hunger", true);
      values.put("mobs-ignore", true);
      values.put("inspect-inventories", true);
      boolean changed = false;
      for (final Map.Entry<String, Boolean> entry : values.entrySet()) {
        changed |= fill(vanish.node(entry.getKey()), entry.getValue());
        // Replacing the default through setValue is not a structural change, so it is allowed
        // during iteration. After the loop every entry holds the file's value, or true when the
        // node yields no boolean.
        entry.setValue(vanish.node(entry.getKey()).getBoolean(entry.getValue()));
      }
      if (changed) {
        loader.save(root);
      }
      // Every key was put into the map above, so unboxing these values never meets null.
      return new VanishSettings(
          values.get("silent-containers"),
          values.get("silent-blocks"),
          values.get("flight"),
          values.get("invincible"),
          values.get("no-hunger"),
          values.get("mobs-ignore"),
          values.get("inspect-inventories"));
    } catch (final IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Works like the rank settings' fill but for booleans: it writes only into a key absent from the
   * file and reports whether it did so.
   */
  private static boolean fill(final ConfigurationNode node, final boolean value)
      throws SerializationException {
    if (!node.virtual()) {
      return false;
    }
    node.set(value);
    return true;
  }
}
