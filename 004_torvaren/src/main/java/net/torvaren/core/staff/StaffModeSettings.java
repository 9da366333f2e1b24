/*
 * Loads two staff mode switches from a YAML file. It first adds any missing key under staff-mode
 * with its default and saves the file once, then reads both values back into an immutable record.
 * A file that does not exist yet starts as an empty tree, so the first call creates it with both
 * defaults.
 */
package net.torvaren.core.staff;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.spongepowered.configurate.CommentedConfigurationNode;
import org.spongepowered.configurate.ConfigurationNode;
import org.spongepowered.configurate.yaml.NodeStyle;
import org.spongepowered.configurate.yaml.YamlConfigurationLoader;

/**
 * Decides which parts of staff mode a server offers, read from the
 * {@code staff-mode} section of the config file.
 *
 * <p>By default nick is on and vanish is off. Missing keys get these defaults
 * written to the file.
 *
 * @param nick   whether nick is enabled on this server
 * @param vanish whether vanish is enabled on this server
 */
public record StaffModeSettings(boolean nick, boolean vanish) {

    /**
     * Reads the {@code staff-mode} section from the config file and writes the
     * defaults it does not have yet. The file is written at most once per call.
     *
     * @param file path to the config file, the section is added if it is missing
     * @return the parsed settings, containing the defaults for absent keys
     */
    public static StaffModeSettings load(Path file) {
        try {
            YamlConfigurationLoader loader = YamlConfigurationLoader.builder()
                    .path(file)
                    .nodeStyle(NodeStyle.BLOCK)
                    .indent(2)
                    .build();
            // Without an existing file the root is empty, so both keys below count as missing and
            // the save writes a new file.
            CommentedConfigurationNode root = Files.exists(file) ? loader.load() : loader.createNode();

            ConfigurationNode section = root.node("staff-mode");
            // Records whether any key was added, so an unchanged file is never rewritten.
            boolean changed = false;
            if (section.node("nick").virtual()) {
                section.node("nick").set(true);
                changed = true;
            }
            if (section.node("vanish").virtual()) {
                section.node("vanish").set(false);
                changed = true;
            }
            if (changed) {
                loader.save(root);
            }
            // Both keys are present by now, so these fallbacks apply only if a stored value does
            // not yield a boolean.
            return new StaffModeSettings(
                    section.node("nick").getBoolean(true),
                    section.node("vanish").getBoolean(false));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
