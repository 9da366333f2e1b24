/*
 * Runs the economy and levels systems on a StandInServer started with Vault, using the console, a
 * joined player, the Vault Economy service and LevelApi. A second start switches levels off in
 * config.yml. Steve's profile is loaded before any balance change, and each step builds on the
 * balance the previous one left.
 */
package net.torvaren.core.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.torvaren.api.TorvarenProvider;
import net.torvaren.api.level.LevelApi;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.paper.StandInServer;

/** Balances, /economy, the Vault provider and levels on the stand-in server. */
class EconomyAndLevelsTest {
    @TempDir
    Path run;

    /**
     * Polls with 'wait 1' up to 100 times until some line contains the text. The whole output is
     * searched, not just lines from this step, so a text already printed earlier passes at once.
     */
    private static void expect(StandInServer server, String line, String expected) {
        server.run(line);
        for (int tick = 0; tick < 100 && server.output().stream().noneMatch(shown -> shown.contains(expected)); tick++) {
            server.run("wait 1");
        }
        assertTrue(server.output().stream().anyMatch(shown -> shown.contains(expected)), expected);
    }

    @Test
    void balancesEconomyVaultAndLevelsOnTheStandIn() {
        StandInServer server = StandInServer.start(run, "Vault");
        try {
            server.run("join Steve");
            UUID steve = server.getPlayerExact("Steve").getUniqueId();
            TorvarenProvider.get().profiles().load(steve, "Steve").join();
            expect(server, "economy give Steve 50 coins", "Steve now has 50 coins.");
            expect(server, "as Steve bal", "[Steve] [TORVAREN] Steve: 50 coins");
            expect(server, "as Steve gems", "Steve: 0 gems");
            expect(server, "as Steve coins Steve", "You do not have permission");
            expect(server, "economy give Nobody 5 coins", "No player named Nobody is online.");
            // After the give of 50, taking 80 is refused; a Vault deposit of 25 then brings the
            // balance to 75, which /balance confirms.
            expect(server, "economy take Steve 80", "Steve has less than 80 coins.");
            Economy vault = server.getServicesManager().load(Economy.class);
            assertEquals(75, vault.depositPlayer(server.getOfflinePlayer("Steve"), 25).balance);
            expect(server, "balance Steve", "[console] [TORVAREN] Steve: 75 coins");
            // 250 XP is expected to reach level 2 with 150 of the 200 XP needed for the next
            // level.
            assertEquals(2, LevelApi.service().orElseThrow().addXp(steve, 250).join());
            expect(server, "as Steve level", "[Steve] [TORVAREN] Steve: level 2, 150/200 XP towards the next level.");
        } finally {
            server.stop();
        }
        // Checked after stop: the bal command must be unregistered on disable.
        assertNull(server.getCommand("bal"));
    }

    @Test
    void levelIsGoneWithTheLevelsSystemOff() throws Exception {
        Files.createDirectories(run.resolve("plugins/TorvarenCore"));
        Files.writeString(run.resolve("plugins/TorvarenCore/config.yml"), "systems:\n  levels: false\n");
        StandInServer server = StandInServer.start(run);
        try {
            assertTrue(LevelApi.service().isEmpty());
            // With the levels system off, no LevelApi service exists and level is not a command at
            // all.
            expect(server, "level", "Unknown command");
        } finally {
            server.stop();
        }
    }
}
