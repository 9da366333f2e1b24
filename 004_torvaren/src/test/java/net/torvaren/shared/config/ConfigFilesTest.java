/*
 * Exercises ConfigLoader, the VanishSettings and NickSettings loaders and YamlComments directly on
 * files in a JUnit temp folder, with no server. Each test writes a partial YAML file, loads or
 * annotates it, then reads it back to check that user values survive and only missing keys or
 * comments were added.
 */
package net.torvaren.shared.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.torvaren.core.CoreModules;
import net.torvaren.core.config.VanishSettings;
import net.torvaren.core.nick.NickSettings;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ConfigLoader, the settings loaders and YamlComments on files in a temporary folder. */
class ConfigFilesTest {
    @TempDir
    Path folder;

    @Test
    void defaultsAreWrittenOnceAndUserValuesKept() throws Exception {
        Path file = folder.resolve("config.yml");
        Files.writeString(file, "server-id: bedwars-2\nstorage:\n  mode: mariadb\nmodules:\n  chat: false\n");
        // mariadb is read as the MYSQL storage mode while the file keeps the text mariadb; the
        // missing key nick: true is added.
        CoreConfig config = ConfigLoader.load(file, CoreModules.ALL);
        assertEquals("bedwars-2", config.serverId());
        assertEquals(CoreConfig.StorageMode.MYSQL, config.storageMode());
        assertFalse(config.moduleEnabled("chat"));
        String written = Files.readString(file);
        assertTrue(written.contains("mode: mariadb") && written.contains("nick: true"), written);
        long modified = Files.getLastModifiedTime(file).toMillis();
        // Setting the modified time back 10 s and loading again shows that a complete file is not
        // rewritten.
        Files.setLastModifiedTime(file, java.nio.file.attribute.FileTime.fromMillis(modified - 10_000));
        ConfigLoader.load(file, CoreModules.ALL);
        assertEquals(modified - 10_000, Files.getLastModifiedTime(file).toMillis());
    }

    @Test
    void aBadStorageModeIsNamedWithTheFile() throws Exception {
        Path file = folder.resolve("config.yml");
        Files.writeString(file, "storage:\n  mode: floppy\n");
        IllegalStateException error = assertThrows(IllegalStateException.class,
                () -> ConfigLoader.load(file, CoreModules.ALL));
        // The error names the file and key and quotes the bad value.
        assertTrue(error.getMessage().startsWith("Invalid config.yml: storage.mode must be"), error.getMessage());
        assertTrue(error.getMessage().contains("'floppy'"));
    }

    @Test
    void settingsLoadersWriteOnlyTheMissingKeys() throws Exception {
        Path config = folder.resolve("config.yml");
        Files.writeString(config, "vanish:\n  flight: false\n");
        VanishSettings vanish = VanishSettings.load(config);
        assertFalse(vanish.flight());
        // flight comes from the file, invincible from the defaults.
        assertTrue(vanish.invincible());
        String written = Files.readString(config);
        assertTrue(written.contains("flight: false") && written.contains("inspect-inventories: true"), written);

        Path nick = folder.resolve("nick.yml");
        Files.writeString(nick, "where: non-lobby\n");
        NickSettings.load(nick);
        String nicks = Files.readString(nick);
        assertTrue(nicks.contains("where: non-lobby") && nicks.contains("auto-nick: true"), nicks);
    }

    @Test
    void commentsGoAboveTheirKeysAndValuesStay() throws Exception {
        Path file = folder.resolve("some.yml");
        Files.writeString(file, "# old\na:\n  b: 1\n  c: 'x: y'\nd: true\n");
        Map<String, List<String>> comments = Map.of("a.c", List.of("About c."), "d", List.of("About d.", ""));
        YamlComments.apply(file, List.of("Header"), comments);
        // The old comment is dropped, the header is followed by a blank line, nested comments take
        // their key's indent, an empty comment line prints as a bare #, a commented top-level key
        // gets a blank line before it, and the quoted value stays as written.
        String expected = "# Header\n\na:\n  b: 1\n  # About c.\n  c: 'x: y'\n\n# About d.\n#\nd: true\n";
        assertEquals(expected, Files.readString(file));
        // Applying again gives the same text.
        YamlComments.apply(file, List.of("Header"), comments);
        assertEquals(expected, Files.readString(file));
    }
}
