/*
 * Holds the comment text for the core YAML configuration: a fixed header and a map from dotted key
 * paths to comment lines, both built once when the class loads. apply merges caller-supplied
 * comments over the core ones and hands the header and the merged map to YamlComments together
 * with the file. Callers can add or replace the comment for any key without changing the shared
 * constants, which stay unmodifiable.
 */
package net.torvaren.shared.config;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The comments written above the keys of the core configuration file.
 */
public final class ConfigComments {

    /** Header lines written at the top of the file. */
    public static final List<String> HEADER = header();

    /**
     * Keys are dotted node paths matching the layout ConfigLoader writes, so storage.mode names
     * the mode key inside the storage section, and a section such as storage has its own comment
     * apart from its children. Map.ofEntries makes the map unmodifiable and makes class loading
     * fail with an IllegalArgumentException if a key appears twice.
     */
    public static final Map<String, List<String>> CORE = Map.ofEntries(
            Map.entry("server-id", List.of(
                    "Unique name of this server in the network. Must match the name in servers.yml",
                    "and in the proxy, for example lobby-1 or bedwars-2.")),

            Map.entry("storage", List.of(
                    "Where profiles, balances, punishments and reports are stored.")),
            Map.entry("storage.mode", List.of(
                    "LOCAL (JSON files), SQLITE (one file), MYSQL or MARIADB, MONGO.",
                    "LOCAL and SQLITE only work for a single server. A network shares MYSQL or MONGO.",
                    "Move existing data with /torvaren migrate <from> <to> in the console.",
                    "The SQLite and MongoDB drivers are downloaded on first start when that mode is used.")),
            Map.entry("storage.mysql.properties", List.of(
                    "Options passed to the database driver, for example",
                    "sslMode: trust for self signed certificates or sslMode: disable without TLS.")),
            Map.entry("storage.mysql.pool-size", List.of(
                    "Connections this server keeps open.")),
            Map.entry("storage.sqlite.file", List.of(
                    "Path of the SQLite file, relative to the plugin folder.")),

            Map.entry("redis", List.of(
                    "Redis connects all servers live: network overview metrics, staff chat,",
                    "/netexec and instant updates. Without it every server only knows itself.")),

            Map.entry("locale.default", List.of(
                    "Language for players whose client language has no messages_<tag>.yml.",
                    "Add a file such as messages_fr.yml to the plugin folder to support another language.")),

            Map.entry("branding", List.of(
                    "Your network's name and colours. Used by %brand%, %brand_prefix%,",
                    "<brand_primary> and <brand_accent> in every text.")),
            Map.entry("branding.primary-color", List.of("Hex colour #RRGGBB.")),
            Map.entry("branding.accent-color", List.of("Hex colour #RRGGBB, the second colour of the brand gradient.")),
            Map.entry("branding.prefix", List.of(
                    "Prefix in front of chat messages. Example: \"&8[&bMyNetwork&8] &7\"")),
            Map.entry("branding.success-prefix", List.of(
                    "Prefix of messages that confirm a command worked (%success_prefix%).",
                    "The default puts the text in light green after the normal prefix.")),
            Map.entry("branding.error-prefix", List.of(
                    "Prefix of messages that report a problem (%error_prefix%).",
                    "The default puts the text in light red after the normal prefix.")),

            Map.entry("economy.currencies", List.of(
                    "Currency ids of your network. Players get a balance in each one.")),
            Map.entry("economy.primary", List.of(
                    "The currency Vault and /coins use.")),

            Map.entry("compatibility.auto-detect", List.of(
                    "Switches TORVAREN's own tablist, sidebar or chat format off",
                    "when TAB, a scoreboard plugin or a chat plugin is installed.")),

            Map.entry("systems", List.of(
                    "Whole systems. false removes the commands, displays and data of a system,",
                    "for example economy: false when you keep your own coin plugin.")),
            Map.entry("modules", List.of(
                    "Single features. false turns one off without touching the rest.")));

    /**
     * Throwing keeps the class uninstantiable even through reflection, since it only offers static
     * members.
     */
    private ConfigComments() {
        throw new AssertionError();
    }

    /**
     * Applies the header and the core comments, together with extra ones, to a
     * configuration file.
     *
     * @param file  the configuration file
     * @param extra further comments by key, these replace core comments of the same key
     */
    public static void apply(Path file, Map<String, List<String>> extra) {
        // CORE is unmodifiable, so the merge happens in a fresh copy. putAll runs second, so an
        // extra entry for a key such as branding.prefix wins over the core text, and an empty
        // extra leaves the core comments as they are.
        Map<String, List<String>> comments = new HashMap<>(CORE);
        comments.putAll(extra);
        YamlComments.apply(file, HEADER, comments);
    }

    /**
     * Builds the header from two fixed lines, then an empty line that separates them from the
     * shared help text, then YamlComments.TEXT_HELP. List.copyOf returns an unmodifiable list, so
     * callers cannot change HEADER.
     */
    private static List<String> header() {
        List<String> lines = new ArrayList<>();
        lines.add("TORVAREN core configuration.");
        lines.add("Missing keys are added on every start, your values stay as they are.");
        lines.add("");
        lines.addAll(YamlComments.TEXT_HELP);
        return List.copyOf(lines);
    }
}
