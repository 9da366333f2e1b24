/*
 * Reads the menu click sound, volume and pitch from a YAML config into a record, writing defaults
 * for any missing key.
 */
package net.torvaren.core.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;

import org.spongepowered.configurate.CommentedConfigurationNode;
import org.spongepowered.configurate.ConfigurationNode;
import org.spongepowered.configurate.yaml.NodeStyle;
import org.spongepowered.configurate.yaml.YamlConfigurationLoader;

/// The `menu` section of the config: the sound that plays when a
/// player clicks a menu button.
public record MenuSettings(String clickSound, float clickVolume, float clickPitch) {

  private static final String DEFAULT_SOUND = "minecraft:ui.button.click";
  private static final double DEFAULT_VOLUME = 0.6;
  private static final double DEFAULT_PITCH = 1.2;

  /// Reads `menu` out of `file`; when any key is missing, all three are
  /// written back with their current value or default and the file is saved.
  public static MenuSettings load(final Path file) {
    try {
      final YamlConfigurationLoader loader = YamlConfigurationLoader.builder()
          .path(file)
          .nodeStyle(NodeStyle.BLOCK)
          .indent(2)
          .build();
      final CommentedConfigurationNode root = loader.load();
      final ConfigurationNode menu = root.node("menu");
      // One missing key rewrites all three, each with its current value or its default. For
      // example, a file holding only click-volume: 1.0 gets the default sound and pitch added and
      // keeps volume 1.0.
      if (menu.node("click-sound").virtual()
          || menu.node("click-volume").virtual()
          || menu.node("click-pitch").virtual()) {
        menu.node("click-sound").set(menu.node("click-sound").getString(DEFAULT_SOUND));
        menu.node("click-volume").set(menu.node("click-volume").getDouble(DEFAULT_VOLUME));
        menu.node("click-pitch").set(menu.node("click-pitch").getDouble(DEFAULT_PITCH));
        loader.save(root);
      }
      // Volume and pitch are stored and read as doubles and narrowed to float here, so the 0.6
      // default becomes the nearest float value.
      return new MenuSettings(
          menu.node("click-sound").getString(DEFAULT_SOUND),
          (float) menu.node("click-volume").getDouble(DEFAULT_VOLUME),
          (float) menu.node("click-pitch").getDouble(DEFAULT_PITCH));
    } catch (final IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
