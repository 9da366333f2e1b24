/*
 * Starts TorvarenCore on a StandInServer rooted in a JUnit temp folder, drives it with console
 * lines such as join, as, op and quit, and checks both its printed lines and the files it leaves
 * under plugins/TorvarenCore. Each test stops the server in finally before its last checks,
 * because those checks depend on the disable step having run. The second test starts twice on one
 * folder to show that values survive a restart.
 */
package net.torvaren.core;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.torvaren.api.Torvaren;
import net.torvaren.api.TorvarenProvider;
import net.torvaren.api.player.PlayerApi;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.paper.StandInServer;

/** TorvarenCore enabled and disabled on the stand-in server, driven through its console. */
class TorvarenCoreLifecycleTest {
    @TempDir
    Path run;

    private Path folder() {
        return run.resolve("plugins/TorvarenCore");
    }

    private static void assertHas(List<String> lines, String expected) {
        assertTrue(lines.stream().anyMatch(line -> line.contains(expected)), expected + " in " + lines);
    }

    @Test
    void enablesPublishesServesAndUndoesEverythingOnDisable() throws Exception {
        StandInServer server = StandInServer.start(run);
        try {
            assertTrue(Files.readString(folder().resolve("config.yml")).contains("# Unique name of this server"));
            assertTrue(Files.readString(folder().resolve("nick.yml")).startsWith("# "));
            // 'unknown' is the server id expected when no config.yml existed before start.
            assertHas(server.output(), "Enabled as 'unknown' with systems [economy, levels, network-status]");
            Torvaren torvaren = Bukkit.getServer().getServicesManager().load(Torvaren.class);
            assertSame(torvaren, TorvarenProvider.get());
            assertTrue(CoreApi.isAvailable());
            assertNotNull(PlayerApi.get());

            List<String> info = server.run("torvaren info");
            assertHas(info, "[console] Storage: LOCAL");
            assertHas(info, "[console] Modules: chat, tablist");
            server.run("join Steve");
            // Steve is not op yet, so the bare command is refused; after op, info counts him as
            // the one player here.
            assertHas(server.run("as Steve torvaren"), "[Steve] [TORVAREN] You do not have permission to do that.");
            server.run("op Steve");
            assertHas(server.run("as Steve torvaren info"), "[Steve] Players here: 1");
        } finally {
            server.stop();
        }
        // Checked after stop: disabling must clear the Bukkit server, close CoreApi, make
        // TorvarenProvider.get throw and leave Steve's profile on disk.
        assertNull(Bukkit.getServer());
        assertFalse(CoreApi.isAvailable());
        assertThrows(IllegalStateException.class, TorvarenProvider::get);
        assertTrue(Files.readString(folder().resolve("data/profiles/" + uuid("Steve") + ".json")).contains("\"Steve\""));
    }

    @Test
    void profileLocaleAndUserValuesAreKeptAcrossQuitAndRestart() throws Exception {
        Files.createDirectories(folder());
        Files.writeString(folder().resolve("config.yml"), "server-id: lobby-1\nmodules:\n  join-messages: false\n");
        Files.writeString(folder().resolve("messages_de.yml"), "general:\n  no-permission: \"Keine Rechte.\"\n");
        StandInServer server = StandInServer.start(run);
        try {
            assertHas(server.run("join Steve de_DE"), "[out torvaren:moderation via Steve] {\"type\":\"locale\"");
            // The German file replaces the whole line, prefix included, while Alex, whose fr_FR
            // has no file written, gets the English line.
            assertHas(server.run("as Steve torvaren"), "[Steve] Keine Rechte.");
            // join-messages is off, yet the plain join line still reaches Steve.
            assertHas(server.run("join Alex fr_FR"), "[Steve] Alex joined the game");
            assertHas(server.run("as Alex torvaren"), "[Alex] [TORVAREN] You do not have permission to do that.");
            server.run("quit Steve");
        } finally {
            server.stop();
        }
        String config = Files.readString(folder().resolve("config.yml"));
        assertTrue(config.contains("server-id: lobby-1") && config.contains("# Unique name of this server"), config);
        // The de_DE client locale is stored in language-tag form, de-DE.
        assertTrue(Files.readString(folder().resolve("data/profiles/" + uuid("Steve") + ".json")).contains("\"de-DE\""));
        server = StandInServer.start(run);
        server.stop();
        assertHas(server.output(), "Enabled as 'lobby-1'");
    }

    /**
     * Name-based UUID of 'OfflinePlayer:' plus the name, which the test expects profile files to
     * be named by.
     */
    private static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
