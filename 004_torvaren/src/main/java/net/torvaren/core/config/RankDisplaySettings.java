/*
 * Loads the rank-display section of a YAML config into a record, filling missing keys with
 * defaults and saving only when something was added. The compact constructor then normalises the
 * values read, so a record built by load or directly never holds null.
 */
package net.torvaren.core.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.List;

import org.spongepowered.configurate.CommentedConfigurationNode;
import org.spongepowered.configurate.ConfigurationNode;
import org.spongepowered.configurate.yaml.NodeStyle;
import org.spongepowered.configurate.yaml.YamlConfigurationLoader;

/// The `rank-display` section of the config: how a rank appears in front
/// of a name and where it stands alone.
///
/// `%prefix%` is the prefix as LuckPerms or another rank plugin sets it,
/// `%rank%` the rank on its own: the LuckPerms meta [#luckPermsMeta()] when
/// one is set, otherwise the prefix with [#trim()] characters cut off its
/// end. Nicked players run through the same lines, so their fake rank
/// looks exactly like a real one.
public record RankDisplaySettings(
    String beforeName, String alone, String trim, String luckPermsMeta) {

  public static final String PREFIX = "%prefix%";
  public static final String RANK = "%rank%";

  /**
   * Each element is a character to cut off the end of the prefix. The list is joined into one
   * string, so the record's trim holds all of them together.
   */
  public static final List<String> DEFAULT_TRIM =
      List.of("┃", "|", "│", "»", ">", "•", "·", ":", "-", "➤", "▏");
  public static final String DEFAULT_META = "rank-label";

  /// What a config without the section ends up with once
  /// {@link #load(Path)} has filled the gaps in.
  public static final RankDisplaySettings DEFAULT =
      new RankDisplaySettings(PREFIX, RANK, String.join("", DEFAULT_TRIM), DEFAULT_META);

  /**
   * A blank beforeName or alone falls back to the %prefix% or %rank% line, so a key set to an
   * empty string in the file still shows something. A null trim becomes empty, meaning nothing is
   * cut, and the meta key loses surrounding whitespace.
   */
  public RankDisplaySettings {
    beforeName = beforeName == null || beforeName.isBlank() ? PREFIX : beforeName;
    alone = alone == null || alone.isBlank() ? RANK : alone;
    trim = trim == null ? "" : trim;
    luckPermsMeta = luckPermsMeta == null ? "" : luckPermsMeta.trim();
  }

  /// Reads `rank-display` out of `file`, writes missing keys with their
  /// defaults and saves the file when anything was added.
  public static RankDisplaySettings load(final Path file) {
    try {
      final YamlConfigurationLoader loader = YamlConfigurationLoader.builder()
          .path(file)
          .nodeStyle(NodeStyle.BLOCK)
          .indent(2)
          .build();
      final CommentedConfigurationNode root = loader.load();
      final ConfigurationNode display = root.node("rank-display");
      // The non-short-circuit |= lets every fill run even after an earlier one has already
      // reported a change.
      boolean changed = fill(display.node("before-name"), PREFIX);
      changed |= fill(display.node("alone"), RANK);
      if (display.node("trim").virtual()) {
        // In the file, trim is kept as a YAML list and is only joined into a string when read
        // below.
        display.node("trim").setList(String.class, DEFAULT_TRIM);
        changed = true;
      }
      changed |= fill(display.node("luckperms-meta"), DEFAULT_META);
      if (changed) {
        loader.save(root);
      }
      return new RankDisplaySettings(
          display.node("before-name").getString(PREFIX),
          display.node("alone").getString(RANK),
          String.join("", display.node("trim").getList(String.class, DEFAULT_TRIM)),
          display.node("luckperms-meta").getString(DEFAULT_META));
    } catch (final IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Writes the value only into a key absent from the file and reports whether it did so, leaving
   * any existing value, even an empty one, unchanged.
   */
  private static boolean fill(final ConfigurationNode node, final String value)
      throws IOException {
    if (!node.virtual()) {
      return false;
    }
    node.set(value);
    return true;
  }
}
