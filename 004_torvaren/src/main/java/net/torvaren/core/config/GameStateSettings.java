/*
 * Loads the game-state section of a YAML config into an immutable record. Any missing key is
 * filled with its default, and the file is saved only when something had to be added. The default
 * word lists come from GameStateParser.DEFAULT_MAPPING, which also decides which states are
 * written and read.
 */
package net.torvaren.core.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.torvaren.api.server.GameState;
import net.torvaren.shared.status.GameStateParser;

import org.spongepowered.configurate.CommentedConfigurationNode;
import org.spongepowered.configurate.ConfigurationNode;
import org.spongepowered.configurate.serialize.SerializationException;
import org.spongepowered.configurate.yaml.NodeStyle;
import org.spongepowered.configurate.yaml.YamlConfigurationLoader;

/// The `game-state` section of the config: which PlaceholderAPI placeholder
/// shows the game state, whether the state goes into the MOTD, and which
/// words of the placeholder text mean each state.
public record GameStateSettings(
    String placeholder, boolean writeMotd, Map<GameState, List<String>> mapping) {

  /**
   * An unmodifiable copy in the caller's order, so later changes to the caller's map do not reach
   * the record and GameStateParser tries the states in the order they were read.
   */
  public GameStateSettings {
    mapping = Collections.unmodifiableMap(new LinkedHashMap<>(mapping));
  }

  /// Reads `game-state` out of `file`, writes missing keys with their
  /// defaults and saves the file when anything was added.
  public static GameStateSettings load(final Path file) {
    try {
      final YamlConfigurationLoader loader = YamlConfigurationLoader.builder()
          .path(file)
          .nodeStyle(NodeStyle.BLOCK)
          .indent(2)
          .build();
      final CommentedConfigurationNode root = loader.load();
      final ConfigurationNode section = root.node("game-state");
      boolean changed = false;
      if (section.node("placeholder").virtual()) {
        section.node("placeholder").set("");
        changed = true;
      }
      if (section.node("write-motd").virtual()) {
        section.node("write-motd").set(true);
        changed = true;
      }
      for (final Map.Entry<GameState, List<String>> entry : GameStateParser.DEFAULT_MAPPING.entrySet()) {
        // Keys are the enum names lower-cased with Locale.ROOT, so they come out the same whatever
        // the server locale. States not in DEFAULT_MAPPING are never written or read.
        final ConfigurationNode words = section.node("mapping", entry.getKey().name().toLowerCase(Locale.ROOT));
        if (words.virtual()) {
          words.setList(String.class, entry.getValue());
          changed = true;
        }
      }
      // Saving only on change leaves a complete file untouched. A save rewrites the whole file in
      // block style with a two-space indent.
      if (changed) {
        loader.save(root);
      }
      final Map<GameState, List<String>> mapping = new LinkedHashMap<>();
      for (final GameState state : GameStateParser.DEFAULT_MAPPING.keySet()) {
        mapping.put(state, section.node("mapping", state.name().toLowerCase(Locale.ROOT))
            .getList(String.class, List.of()));
      }
      return new GameStateSettings(
          section.node("placeholder").getString(""),
          section.node("write-motd").getBoolean(true),
          mapping);
    } catch (final SerializationException e) {
      throw new IllegalStateException("Invalid game-state section in " + file.getFileName(), e);
    } catch (final IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
