/*
 * The essentials features: each has its switch under essentials.commands in config.yml, its
 * permission torvaren.essentials.<key> and the plugin.yml commands it serves.
 */
package net.torvaren.core.essentials;

import java.util.List;
import java.util.Locale;

public enum EssentialsFeature {
  TPALL("tpall"),
  TPHERE("tphere"),
  HEAL("heal"),
  FEED("feed"),
  FLY("fly"),
  /**
   * Five commands share one feature, so one switch and one permission cover them all.
   */
  GAMEMODE("gm", "gms", "gmc", "gma", "gmsp"),
  SPEED("speed"),
  CLEARINVENTORY("clearinventory"),
  INVSEE("invsee"),
  ENDERCHEST("enderchest"),
  /**
   * Day and night share one feature, as the three weather commands do below.
   */
  TIME("day", "night"),
  WEATHER("sun", "rain", "thunder"),
  PING("ping"),
  PINGTEST("pingtest"),
  LIST("list"),
  HAT("hat"),
  SKULL("skull");

  private final List<String> commands;

  EssentialsFeature(String... commands) {
    this.commands = List.of(commands);
  }

  /**
   * The constant's name in lower case, for example CLEARINVENTORY gives clearinventory.
   */
  public String key() {
    return name().toLowerCase(Locale.ROOT);
  }

  public List<String> commands() {
    return commands;
  }

  public String permission() {
    // For example torvaren.essentials.gamemode, checked for all five gamemode commands.
    return "torvaren.essentials." + key();
  }

  /**
   * The command is lower-cased and searched feature by feature; the first feature listing it wins,
   * and an unknown command throws.
   */
  public static EssentialsFeature of(String command) {
    for (EssentialsFeature feature : values()) {
      if (feature.commands.contains(command.toLowerCase(Locale.ROOT))) {
        return feature;
      }
    }
    throw new IllegalArgumentException("no essentials command " + command);
  }
}
