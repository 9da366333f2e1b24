/*
 * Feeds JSON into the plugin as the proxy would, through 'proxy Steve' console lines, and reads
 * what it prints and sends back on the moderation channel. Each test starts its own server with
 * Steve joined, and the AfterEach method stops it.
 */
package net.torvaren.core.moderation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.torvaren.api.social.SocialApi;
import net.torvaren.api.social.SocialResult;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.paper.StandInServer;

/** Mutes, menus and social traffic on the moderation channel, sent as the proxy would. */
class ModerationChannelTest {
    /**
     * Name-based UUID of 'OfflinePlayer:Steve'; every proxy message names Steve by it.
     */
    private static final UUID STEVE = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8));
    private static final UUID ALEX = UUID.randomUUID();
    @TempDir
    Path run;
    StandInServer server;

    private boolean shows(String line, String text) {
        return server.run(line).stream().anyMatch(shown -> shown.contains(text));
    }

    private static String proxy(String type, String rest) {
        return "proxy Steve {\"type\":\"" + type + "\",\"uuid\":\"" + STEVE + "\"" + rest + "}";
    }

    /**
     * A null until sends no mute, so the chat line shows whatever mute state earlier steps left;
     * any other value is written raw as the until field.
     */
    private String chat(Object until) {
        if (until != null) server.run(proxy("mute", ",\"reason\":\"spam\",\"until\":" + until));
        return String.join("\n", server.run("chat Steve hi"));
    }

    private void start() {
        server = StandInServer.start(run);
        server.run("join Steve");
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    @Test
    void mutesBlockChatOnlyWhileActiveAndWithTheModuleOn() throws Exception {
        start();
        // An until of 0 reads as a permanent mute; now plus 7,200,000 ms shows as 2h; an until
        // already past lets chat through.
        String muted = chat(0);
        assertTrue(muted.contains("[Steve] [TORVAREN] You are muted permanently: spam") && !muted.contains("Steve: hi"), muted);
        assertTrue(chat(System.currentTimeMillis() + 7_200_000).contains("You are muted for 2h: spam"));
        server.run(proxy("unmute", ""));
        assertTrue(chat(null).contains("[Steve] Steve: hi"));
        assertTrue(chat(System.currentTimeMillis() - 1).contains("[Steve] Steve: hi"));
        // Restarting with mute-enforcement off lets chat through even under a permanent mute.
        server.stop();
        Files.writeString(run.resolve("plugins/TorvarenCore/config.yml"), "modules:\n  mute-enforcement: false\n");
        start();
        assertTrue(chat(0).contains("[Steve] Steve: hi"));
    }

    @Test
    void menusAreBuiltFromTheirMessagesAndClicksGoBack() {
        start();
        String target = ",\"target\":\"" + ALEX + "\"";
        assertTrue(shows(proxy("report-menu", target + ",\"target-name\":\"Alex\",\"reasons\":[{\"id\":\"h\",\"name\":\"Hacking\","
                + "\"icon\":\"BOW\"},{\"id\":\"c\",\"name\":\"Chat\",\"icon\":\"\"}]"), "[Steve menu \"Report Alex\"] 0: Hacking, 1: Chat"));
        // Reasons fill slots from 0 in order, so clicking slot 1 plays a click sound and reports
        // with the second reason's id, c; its empty icon is still accepted.
        List<String> clicked = server.run("click Steve 1");
        assertTrue(clicked.contains("[Steve sound] minecraft:ui.button.click"));
        assertTrue(clicked.contains("[out torvaren:moderation via Steve] {\"type\":\"report\",\"uuid\":\"" + STEVE + "\"" + target + ",\"reason\":\"c\"}"));
        assertTrue(shows(proxy("punish-menu", target + ",\"title\":\"Punish\",\"head\":\"Alex\",\"templates\":[{\"id\":\"t1\","
                + "\"icon\":\"BARRIER\",\"name\":\"Ban\"}]"), "[Steve menu \"Punish\"] 4: Alex, 9: Ban"));
        assertTrue(shows("click Steve 9", "\"template\":\"t1\"}"));
        // The title shows page 1 of 2, a created time of 0 prints as the epoch in ISO form, and
        // slot 53 holds the next arrow, whose click sends action next with session 7.
        assertTrue(shows(proxy("reports-menu", ",\"session\":7,\"page\":1,\"pages\":2,\"reports\":[{\"id\":\"r1\",\"reporter\":\"Steve\","
                + "\"target\":\"Alex\",\"reason\":\"Hacking\",\"created\":0,\"state\":\"open\"}]"), "[Steve menu \"Reports (1/2)\"] 0: Hacking (Steve → Alex; 1970-01-01T00:00:00Z; open), 53: »"));
        assertTrue(shows("click Steve 53", "\"reports-click\",\"uuid\":\"" + STEVE + "\",\"session\":7,\"action\":\"next\"}"));
        // A report-menu carrying only a target lacks its other fields and is ignored with a log
        // line.
        assertTrue(shows(proxy("report-menu", target), "Ignoring malformed moderation message"));
    }

    @Test
    void friendRequestsAreAnsweredAndPartiesKeptThroughTheProxy() {
        start();
        var request = SocialApi.friends().orElseThrow().request(STEVE, ALEX);
        // The request goes out as a social message with id 1; the answer with that id completes
        // the future with ALREADY_SENT.
        assertTrue(server.output().getLast().endsWith("{\"id\":1,\"action\":\"friend-request\",\"target\":\"" + ALEX + "\",\"type\":\"social\",\"uuid\":\"" + STEVE + "\"}"));
        server.run(proxy("social-answer", ",\"id\":1,\"result\":\"already-sent\""));
        assertEquals(SocialResult.ALREADY_SENT, request.join());
        UUID party = UUID.randomUUID();
        server.run(proxy("party-sync", ",\"party\":\"" + party + "\",\"leader\":\"" + STEVE + "\",\"members\":[\"" + STEVE + "\",\"" + ALEX + "\"]"));
        assertEquals(STEVE, SocialApi.parties().orElseThrow().partyOf(ALEX).orElseThrow().leader());
        // A party-sync with no leader or members removes the party, so Alex is in none.
        server.run(proxy("party-sync", ",\"party\":\"" + party + "\""));
        assertTrue(SocialApi.parties().orElseThrow().partyOf(ALEX).isEmpty());
    }
}
