/*
 * Holds one on/off switch per essentials feature, read from the YAML config through Configurate.
 * load also writes back any missing switch as true and a missing pingtest-seconds as its default,
 * and saves only when it added something. pingTestSeconds is a separate lookup of the latency-test
 * length that never writes the file.
 */
package net.torvaren.core.essentials;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.Map;

import org.spongepowered.configurate.CommentedConfigurationNode;
import org.spongepowered.configurate.ConfigurationNode;
import org.spongepowered.configurate.yaml.NodeStyle;
import org.spongepowered.configurate.yaml.YamlConfigurationLoader;

/**
 * The essentials switches from the config's essentials.commands section:
 * one boolean per command group, all enabled by default.
 *
 * <p>Loading also repairs the section: keys missing from the file are written back enabled,
 * without overwriting existing values.
 */
public record EssentialsSettings(Map<EssentialsFeature, Boolean> commands) {
  /** How long /pingtest measures a player's latency when the config says nothing. */
  public static final int DEFAULT_PINGTEST_SECONDS = 30;

  public EssentialsSettings {
    // Stores an unmodifiable copy, so later changes to the caller's map, such as the EnumMap built
    // in load, do not reach the record. Map.copyOf also rejects null keys and values.
    commands = Map.copyOf(commands);
  }

  public boolean enabled(EssentialsFeature feature) {
    // A feature absent from the map reads as enabled, so an empty map enables everything.
    return commands.getOrDefault(feature, true);
  }

  /**
   * How long /pingtest measures a player's latency, from
   * {@code essentials.pingtest-seconds}. Missing values or read failures fall back to
   * {@link #DEFAULT_PINGTEST_SECONDS}, and the result is clamped to 5..300 seconds.
   */
  public static int pingTestSeconds(Path file) {
    try {
      YamlConfigurationLoader loader =
          YamlConfigurationLoader.builder()
              .path(file)
              .nodeStyle(NodeStyle.BLOCK)
              .indent(2)
              .build();
      // A missing file is read as empty and not written.
      CommentedConfigurationNode root =
          Files.exists(file) ? loader.load() : loader.createNode();
      int seconds = root.node("essentials", "pingtest-seconds").getInt(DEFAULT_PINGTEST_SECONDS);
      // Example: a configured 2 becomes 5, 1000 becomes 300, and 30 passes unchanged.
      return Math.max(5, Math.min(300, seconds));
    } catch (IOException broken) {
      return DEFAULT_PINGTEST_SECONDS;
    }
  }

  /** Reads the section from the file, filling any missing switches with {@code true} and saving. */
  public static EssentialsSettings load(Path file) {
    try {
      YamlConfigurationLoader loader =
          YamlConfigurationLoader.builder()
              .path(file)
              .nodeStyle(NodeStyle.BLOCK)
              .indent(2)
              .build();
      // When the file does not exist every switch is virtual, so the loop marks the tree changed
      // and the save below creates the file.
      CommentedConfigurationNode root =
          Files.exists(file) ? loader.load() : loader.createNode();
      ConfigurationNode section = root.node("essentials", "commands");
      Map<EssentialsFeature, Boolean> commands = new EnumMap<>(EssentialsFeature.class);
      boolean changed = false;
      for (EssentialsFeature feature : EssentialsFeature.values()) {
        ConfigurationNode node = section.node(feature.key());
        // A virtual node is one absent from the loaded tree. Setting it attaches it, so only
        // missing keys are written and existing values are kept.
        if (node.virtual()) {
          node.set(true);
          changed = true;
        }
        // A stored value that does not read as a boolean also yields true here.
        commands.put(feature, node.getBoolean(true));
      }
      // Also fill in the pingtest-seconds key when it is missing.
      ConfigurationNode pingTest = root.node("essentials", "pingtest-seconds");
      if (pingTest.virtual()) {
        pingTest.set(DEFAULT_PINGTEST_SECONDS);
        changed = true;
      }
      // Saving only on change leaves an already complete file unwritten.
      if (changed) {
        loader.save(root);
      }
      return new EssentialsSettings(commands);
    } catch (IOException broken) {
      // Unlike pingTestSeconds, a read or write failure here reaches the caller as an unchecked
      // exception.
      throw new UncheckedIOException(broken);
    }
  }
}
