/*
 * Holds the comment text for each key of the Paper core config and hands it, together with a
 * target file, to the shared ConfigComments helper. Keys are dotted paths that match the node
 * paths the settings loaders in this package create. For example, "rank-display.trim" is the trim
 * list inside the rank-display section, while a bare key such as "menu" annotates the section
 * itself. Each value is a list of lines, one comment line per element, so a longer comment is
 * split over several strings instead of using line breaks. The class keeps no state beyond this
 * constant table and cannot be instantiated.
 */
package net.torvaren.core.config;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.torvaren.shared.config.ConfigComments;

/**
 * Comments for the keys of the Paper core config, written next to them by
 * {@link #apply(Path)}.
 */
public final class CoreConfigComments {

  /**
   * Map.ofEntries builds an immutable map and rejects duplicate keys and null keys or values with
   * an exception during class initialisation. Adding a second entry for a key that already exists
   * therefore fails as soon as the class loads. Its iteration order is unspecified, so the order
   * of entries here carries no meaning and new keys can go anywhere. A section with children, such
   * as "vanish", gets its own entry separate from its children. The menu section has only the
   * section entry, so its click-sound, click-volume and click-pitch keys get no comment of their
   * own.
   */
  private static final Map<String, List<String>> PAPER = Map.ofEntries(
      Map.entry("menu", List.of("Sound played when a player clicks a button in a TORVAREN menu.")),
      Map.entry(
          "game-state",
          List.of(
              "Tells lobbies whether this game server is waiting, running or full.",
              "Game plugins can set it through the API, otherwise it is read from a placeholder.")),
      Map.entry(
          "game-state.placeholder",
          List.of(
              "PlaceholderAPI placeholder of your game plugin that shows the",
              "state, for example %bedwars_state%. Leave empty when a plugin sets the state through the API.")),
      Map.entry("game-state.write-motd", List.of("Puts the state into the server list MOTD so lobbies see it", "without Redis.")),
      Map.entry(
          "game-state.mapping", List.of("Words in the placeholder text that mean each state, compared", "without case.")),
      Map.entry(
          "rank-display",
          List.of(
              "How the rank appears. %prefix% is the prefix as LuckPerms or a rank plugin sets it,",
              "%rank% the rank on its own: the LuckPerms meta below, else the prefix without its separator.",
              "Nicked players run through the same lines, so their fake rank looks exactly like a real one.")),
      Map.entry(
          "rank-display.before-name",
          List.of(
              "In front of the name in the tab list, the name tag and chat. Minecraft uses one prefix for tab",
              "list and name tag. With plain ranks in LuckPerms (\"&cAdmin\") this line adds the separator for",
              "every rank at once, for example \"%rank% <dark_gray>┃</dark_gray>\".")),
      Map.entry(
          "rank-display.alone",
          List.of("Where the rank stands alone: sidebar, lobby profile, menus and %torvaren_rank_label%.")),
      Map.entry(
          "rank-display.trim", List.of("Characters cut off the end of the prefix for %rank%, so \"&cAdmin &8┃\" becomes \"Admin\".")),
      Map.entry(
          "rank-display.luckperms-meta",
          List.of(
              "LuckPerms meta key that sets %rank% directly, for example",
              "/lp group admin meta set rank-label \"&cAdmin\". Empty: always the trimmed prefix.")),
      Map.entry(
          "vanish",
          List.of("Vanish hides staff completely, like SuperVanish, instead of an invisibility effect.")),
      Map.entry("vanish.silent-containers", List.of("Open chests and other containers without animation or sound.")),
      Map.entry("vanish.silent-blocks", List.of("Break blocks without sound and particles for other players.")),
      Map.entry("vanish.flight", List.of("Allow flying while vanished. It is taken away again on unvanish.")),
      Map.entry("vanish.invincible", List.of("No damage while vanished, except the void and /kill.")),
      Map.entry("vanish.no-hunger", List.of("Food does not drop while vanished.")),
      Map.entry(
          "essentials.pingtest-seconds",
          List.of(
              "How long /pingtest measures. Minecraft reports a new ping",
              "about every 15 seconds, so 30 seconds or more give several real readings.")),
      Map.entry("vanish.inspect-inventories", List.of("Right click a player while vanished to watch his inventory,", "armour and off hand live. Needs torvaren.vanish.inspect.")),
      Map.entry("staff-mode", List.of("/mod (or /staff) turns the staff mode on and off. It stays on across servers.")),
      Map.entry("staff-mode.nick", List.of("Staff are nicked while in staff mode and get nicked again after every", "server switch, even when they unnick in between.")),
      Map.entry("staff-mode.vanish", List.of("Staff are vanished while in staff mode. Both options can be on.")),
      Map.entry("vanish.mobs-ignore", List.of("Mobs neither attack nor look at vanished players.")),
      Map.entry(
          "essentials",
          List.of(
              "Basic admin commands of the essentials module. The whole module steps aside",
              "when EssentialsX or CMI is installed. Every command has its permission torvaren.essentials.<name>,",
              "acting on another player needs .others. Vanished players are never listed or targeted",
              "by players who cannot see them.")),
      Map.entry("essentials.commands", List.of("false removes a single command.")),
      Map.entry("essentials.commands.tpall", List.of("/tpall brings every visible, not vanished player to you.")),
      Map.entry("essentials.commands.tphere", List.of("/tphere <player>")),
      Map.entry("essentials.commands.heal", List.of("/heal [player]: health, hunger, fire and harmful effects.")),
      Map.entry("essentials.commands.feed", List.of("/feed [player]")),
      Map.entry(
          "essentials.commands.fly",
          List.of(
              "/fly [player] toggles flying. Flight given by vanish stays",
              "after unvanish once it was toggled with /fly.")),
      Map.entry("essentials.commands.gamemode", List.of("/gm <0-3|s|c|a|sp> [player] plus /gms, /gmc, /gma, /gmsp.")),
      Map.entry("essentials.commands.speed", List.of("/speed <1-10|reset> [player], the fly speed while flying.")),
      Map.entry(
          "essentials.commands.clearinventory",
          List.of(
              "/clearinventory [player], also /ci. The vanilla",
              "/clear stays untouched for command blocks and data packs.")),
      Map.entry(
          "essentials.commands.invsee",
          List.of(
              "/invsee <player>. Changing items needs",
              "torvaren.essentials.invsee.modify, otherwise it is view only.")),
      Map.entry("essentials.commands.enderchest", List.of("/enderchest [player], also /ec. Other players need", ".others, changing their items .modify.")),
      Map.entry("essentials.commands.time", List.of("/day and /night [world]")),
      Map.entry("essentials.commands.weather", List.of("/sun, /rain and /thunder [world]")),
      Map.entry("essentials.commands.ping", List.of("/ping [player], allowed for everyone by default.")),
      Map.entry("essentials.commands.hat", List.of("/hat puts the item in your hand on your head.")),
      Map.entry("essentials.commands.skull", List.of("/skull [name] gives you a player head.")));

  /**
   * Throwing here means the class cannot be created even through reflection. It exists only to
   * hold the static table and apply.
   */
  private CoreConfigComments() {
    throw new AssertionError();
  }

  /**
   * Delegates to ConfigComments.apply with the whole table on every call. Every key listed here is
   * passed along whichever sections the file actually contains, and what happens to keys absent
   * from the file is decided there.
   */
  public static void apply(Path file) {
    ConfigComments.apply(file, PAPER);
  }
}
