/*
 * Runs a server through StandInServer with LuckPerms and PlaceholderAPI, feeding console lines and
 * matching the echoed output. One long test walks through rank display, the rank command, an extra
 * rank source, nick and vanish placeholders, and a player lookup answered over the proxy channel,
 * all in order. A second test checks the rank command's reply when no LuckPerms is loaded.
 */
package net.torvaren.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.torvaren.api.player.PlayerApi;
import net.torvaren.api.player.RankDisplay;
import net.torvaren.api.player.RankSources;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.paper.StandInServer;

/** Ranks, chat, tab list, sidebar, players and placeholders on the stand-in with LuckPerms and PlaceholderAPI. */
class RanksAndDisplaysTest {
    @TempDir
    Path run;

    /**
     * Each expected line must appear whole in the output; a partial match does not count.
     */
    private static void has(List<String> lines, String... expected) {
        for (String line : expected) assertTrue(lines.contains(line), line + " in " + lines);
    }

    private static UUID id(String name) {
        // Builds the name-based UUID from "OfflinePlayer:" plus the name, so the ids computed here
        // match the players the server joins.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
    }

    @Test
    void ranksShowInChatTabSidebarAndPlaceholdersAndFollowRankCommandNickAndVanish() throws Exception {
        Files.createDirectories(run.resolve("plugins/LuckPerms"));
        Files.writeString(run.resolve("plugins/LuckPerms/luckperms.yml"), """
                groups:
                  default: {weight: 0, prefix: "&7Player &8┃"}
                  admin: {weight: 100, prefix: "&cAdmin &8┃", meta: {name-color: red, chat-color: yellow}}
                users:
                  Admin: {groups: [admin]}
                """);
        StandInServer server = StandInServer.start(run, "LuckPerms", "PlaceholderAPI");
        try {
            server.run("join Steve");
            has(server.run("join Admin"), "[Admin tab] Admin ┃ Admin", "[Admin sidebar] TORVAREN | Admin", "[Steve] [TORVAREN] Admin ┃ Admin joined the game.");
            List<String> out = server.output();
            // In Admin's tab list, the admin group (weight 100) comes before Steve's default group
            // (weight 0).
            assertTrue(out.indexOf("[Admin tab] Admin ┃ Admin") < out.indexOf("[Admin tab] Player ┃ Steve"), "weight order");
            server.run("op Admin");
            // After the op, Admin's "&c" is read as a colour and vanishes from the plain output.
            // Steve's message keeps it literally.
            has(server.run("chat Admin hi &cthere"), "[Steve] Admin ┃ Admin: hi there");
            has(server.run("chat Steve hi &cthere"), "[Admin] Player ┃ Steve: hi &cthere");
            // The label keeps its legacy colour as "§7" but loses the trailing " &8┃". Balance and
            // weight are both 0.
            has(server.run("papi Steve %torvaren_rank_label% %torvaren_balance% %torvaren_rank_weight%"), "[papi Steve] §7Player 0 0");

            has(server.run("as Steve rank Steve admin"), "[Steve] [TORVAREN] You do not have permission to do that.");
            has(server.run("as Admin rank Steve admin"), "[Admin] [TORVAREN] Steve is now in the group admin.");
            // Displays update only after some ticks, hence the wait before checking the new group.
            has(server.run("wait 25"), "[Steve sidebar] TORVAREN | Admin", "[Admin tab] Admin ┃ Steve");
            has(server.run("as Admin rank Steve"), "[Admin] [TORVAREN] Steve is in the group admin.");

            // This extra source gives only Steve a weight-50 VIP rank, which the placeholders then
            // prefer over his LuckPerms group. It is unregistered straight after, because
            // RankSources.global() is shared.
            RankSources.global().register("test", player -> Optional.of(new RankDisplay("§aVIP", Component.text("VIP"),
                    Component.empty(), NamedTextColor.GREEN, NamedTextColor.WHITE, 50)).filter(rank -> player.equals(id("Steve"))));
            has(server.run("papi Steve %torvaren_rank_label% %torvaren_rank_weight%"), "[papi Steve] §aVIP 50");
            RankSources.global().unregister("test");

            server.run("as Admin nick Zed");
            // While nicked, Admin's rank label shows the default group. The realrank label still
            // gives the admin prefix.
            has(server.run("papi Admin %torvaren_rank_label% %torvaren_realrank_label%"), "[papi Admin] §7Player §cAdmin");
            // "Steve/Admin" asks as viewer Steve about Admin. Without the realname permission
            // Steve sees the nick Zed.
            has(server.run("papi Steve/Admin %rel_torvaren_realname% %rel_torvaren_visible%"), "[papi Steve/Admin] Zed true");
            server.run("as Admin vanish");
            server.run("perm Steve torvaren.nick.realname");
            has(server.run("papi Steve/Admin %rel_torvaren_realname% %rel_torvaren_visible%"), "[papi Steve/Admin] Admin false");
            server.run("perm Steve torvaren.vanish.see");
            has(server.run("papi Steve/Admin %rel_torvaren_visible%"), "[papi Steve/Admin] true");

            // Alex is not online, so find asks the proxy: the test reads the request line, copies
            // its numeric id with the regex (the digits after the last "{"id":"), and sends the
            // answer back as Steve's proxy message. found then completes with an Optional holding
            // Alex.
            var found = PlayerApi.get().find(id("Alex"));
            String request = server.run("wait 1").stream().filter(l -> l.contains("\"action\":\"player\"")).findFirst().orElseThrow();
            server.run("proxy Steve {\"type\":\"player-answer\",\"uuid\":\"" + id("Steve") + "\",\"id\":"
                    + request.replaceAll(".*\\{\"id\":(\\d+).*", "$1") + ",\"body\":{\"uuid\":\"" + id("Alex") + "\",\"name\":\"Alex\"}}");
            assertEquals("Alex", found.get().orElseThrow().realName());
            // A vanished player's quit prints no "left the game" line.
            assertTrue(server.run("quit Admin").stream().noneMatch(line -> line.contains("left the game")), "vanished quit is silent");
        } finally {
            server.stop();
        }
    }

    @Test
    void rankWithoutLuckPermsGivesTheMissingReply() {
        StandInServer server = StandInServer.start(run);
        try {
            server.run("join Admin");
            server.run("op Admin");
            // Admin is op, so the reply comes from LuckPerms being absent, not from a permission
            // check.
            has(server.run("as Admin rank Steve admin"), "[Admin] [TORVAREN] Ranks need LuckPerms, which is not installed on this server.");
        } finally {
            server.stop();
        }
    }
}
