/*
 * Tests the network layer two ways: on a StandInServer whose start helper makes lobby-1 this
 * server beside game-1 and game-2 in group game, and on shared classes built by hand over a
 * LocalMessageBus. Heartbeats published on NetworkStatusService.CHANNEL drive the play command,
 * the network menu and the connector. Proxy messages answer pending calls and raise network
 * events, and game state text is mapped through GameStateParser.
 */
package net.torvaren.core.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletionException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeoutException;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import net.torvaren.api.TorvarenProvider;
import net.torvaren.api.messaging.MessageBus;
import net.torvaren.api.moderation.ModerationApi;
import net.torvaren.api.server.GameState;
import net.torvaren.core.config.GameStateSettings;
import net.torvaren.shared.network.NetworkEvents.NetworkEvent;
import net.torvaren.shared.network.PendingCalls;
import net.torvaren.shared.platform.LocalMessageBus;
import net.torvaren.shared.server.YamlServerDirectory;
import net.torvaren.shared.status.GameStateParser;
import net.torvaren.shared.status.NetworkStatusService;
import net.torvaren.shared.status.SelectingConnector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.paper.StandInServer;

/** Servers, statuses, game state, /play, /network and the proxy link on the stand-in server. */
class NetworkTest {
    /**
     * Fixed uuid field spliced into proxy JSON for Steve.
     */
    private static final String STEVE = "\"uuid\":\"5627dd98-e6be-3c21-b8a8-e92344183641\"";
    @TempDir
    Path run;

    private StandInServer start(String... standIns) throws Exception {
        Path folder = Files.createDirectories(run.resolve("plugins/TorvarenCore"));
        // The game-state placeholder has identifier game and params state, which the expansion
        // registered in the first test answers.
        Files.writeString(folder.resolve("config.yml"), "server-id: lobby-1\ngame-state: {placeholder: '%game_state%'}\n");
        Files.writeString(folder.resolve("servers.yml"), "groups: {lobby: {}, game: {display-name: Games}}\n"
                + "servers: {lobby-1: {group: lobby}, game-1: {group: game}, game-2: {group: game}}\n");
        return StandInServer.start(run, standIns);
    }

    /**
     * Only lines printed by this command and two more waits count, unlike a search of the whole
     * output.
     */
    private static void assertPrints(String expected, StandInServer server, String line) {
        int from = server.output().size();
        server.run(line);
        server.run("wait 2");
        List<String> printed = server.output().subList(from, server.output().size());
        assertTrue(printed.contains(expected), printed.toString());
    }

    /**
     * Publishes one heartbeat JSON with max-players fixed at 8 and the current time as sent.
     */
    private static void beat(MessageBus bus, String name, int players, GameState state) {
        bus.publish(NetworkStatusService.CHANNEL, "{\"name\":\"" + name + "\",\"players\":" + players
                + ",\"max-players\":8,\"state\":\"" + state + "\",\"sent\":" + System.currentTimeMillis() + "}");
    }

    @Test
    void heartbeatsChooseTheServerForPlayAndTheMenuAndThePlaceholderStateReachesTheMotd() throws Exception {
        StandInServer server = start("PlaceholderAPI");
        try {
            new PlaceholderExpansion() {
                public String getIdentifier() { return "game"; }
                public String getAuthor() { return "test"; }
                public String getVersion() { return "1"; }
                // Answers In Game for any params, so %game_state% resolves to that text.
                public String onRequest(org.bukkit.OfflinePlayer player, String params) { return "In Game"; }
            }.register();
            MessageBus bus = TorvarenProvider.get().messageBus();
            // game-1 is full at 8/8, so play game picks game-2 at 3/8; lobby-1 sends no heartbeat
            // and is listed offline.
            beat(bus, "game-1", 8, GameState.WAITING);
            beat(bus, "game-2", 3, GameState.WAITING);
            server.run("join Steve");
            assertPrints("[Steve] [TORVAREN] Connecting you to game-2...", server, "as Steve play game");
            // The connect goes out as a BungeeCord plugin message through Steve.
            assertTrue(server.output().contains("[out BungeeCord via Steve] Connect game-2"));
            assertPrints("[Steve] [TORVAREN] There is no server group named nothing.", server, "as Steve play nothing");
            assertPrints("[Steve menu \"Network\"] 0: lobby-1 (offline), 1: game-1 (waiting, 8/8), 2: game-2 (waiting, 3/8)", server, "as Steve network");
            assertPrints("[Steve] [TORVAREN] Connecting you to game-2...", server, "click Steve 2");
            // Once game-2 is running, neither game server can take a player.
            beat(bus, "game-2", 3, GameState.RUNNING);
            assertPrints("[Steve] [TORVAREN] No server of game can take you right now.", server, "as Steve play game");
            // After the wait, the In Game text has been read through the state mapping and the
            // MOTD shows running.
            server.run("wait 20");
            assertEquals(List.of("[motd] running"), server.run("motd"));
        } finally {
            server.stop();
        }
    }

    @Test
    void callsAreAnsweredThroughTheCarrierAndEventsGoToTheEventBus() throws Exception {
        StandInServer server = start();
        try {
            List<NetworkEvent> events = new CopyOnWriteArrayList<>();
            TorvarenProvider.get().events().subscribe(NetworkEvent.class, events::add);
            server.run("join Steve");
            // Joining leads to a catalog request with id 1 within the wait; the network-answer
            // with id 1 fills the report reasons.
            assertTrue(server.run("wait 45").stream().anyMatch(line -> line.contains("{\"id\":1,\"action\":\"catalog\",\"body\":{},\"type\":\"network-request\"")));
            server.run("proxy Steve {\"type\":\"network-answer\"," + STEVE + ",\"id\":1,\"body\":{\"reasons\":[{\"name\":\"Spam\"}]}}");
            assertEquals("Spam", ModerationApi.reports().orElseThrow().reasons().getFirst().name());
            // A network-event reaches event bus subscribers as a NetworkEvent with its name and
            // raw data JSON.
            server.run("proxy Steve {\"type\":\"network-event\"," + STEVE + ",\"event\":\"maintenance\",\"data\":{\"on\":true}}");
            assertEquals("maintenance {\"on\":true}", events.getFirst().name() + " " + events.getFirst().data());
        } finally {
            server.stop();
        }
        // A ticket that no answer reaches fails its future with a TimeoutException wrapped in
        // CompletionException.
        PendingCalls.Ticket unanswered = new PendingCalls(50).open("bus");
        assertInstanceOf(TimeoutException.class, assertThrows(CompletionException.class, unanswered.future()::join).getCause());
    }

    @Test
    void statusesGoOfflineWhenStaleAndTheConnectorSkipsThem() throws Exception {
        Files.writeString(run.resolve("servers.yml"), "servers: {game-1: {group: game}, game-2: {group: game}, game-3: {group: game}}\n");
        YamlServerDirectory directory = new YamlServerDirectory(run.resolve("servers.yml"));
        LocalMessageBus bus = new LocalMessageBus("lobby-1");
        // Runnable::run runs each task it is handed at once, on the calling thread.
        NetworkStatusService status = new NetworkStatusService(directory, bus, Runnable::run);
        // The connect function always succeeds, so the choice below rests only on the statuses.
        SelectingConnector connector = new SelectingConnector(directory, status, (player, name) -> true, "game-3");
        beat(bus, "game-1", 2, GameState.STARTING);
        beat(bus, "game-3", 0, GameState.WAITING);
        status.refresh();
        // game-2 never sent a heartbeat; game-1, starting with 2 players, is chosen over game-3,
        // the empty waiting server whose name is passed last to the connector.
        assertFalse(status.status("game-2").orElseThrow().online());
        assertEquals("game-1", connector.connectToGroup(null, "game").join().orElseThrow().name());
        // After 15.1 s with no new beats both statuses are stale, so no server is left.
        Thread.sleep(15_100);
        status.refresh();
        assertEquals(Optional.empty(), connector.connectToGroup(null, "game").join());
    }

    @Test
    void gameStateTextIsReadThroughTheMappingInItsOrder() throws Exception {
        assertEquals(Optional.empty(), GameStateParser.parse("Bedwars", GameStateParser.DEFAULT_MAPPING));
        // Bedwars matches no entry; Restarting... maps to ENDING in the default mapping.
        assertEquals(Optional.of(GameState.ENDING), GameStateParser.parse("Restarting...", GameStateParser.DEFAULT_MAPPING));
        // A user mapping adds fight to running, matched in FIGHT! regardless of case, yet the key
        // order stays that of the default mapping.
        Files.writeString(run.resolve("config.yml"), "game-state: {mapping: {running: [fight]}}\n");
        GameStateSettings settings = GameStateSettings.load(run.resolve("config.yml"));
        assertEquals(Optional.of(GameState.RUNNING), GameStateParser.parse("FIGHT!", settings.mapping()));
        assertEquals(List.copyOf(GameStateParser.DEFAULT_MAPPING.keySet()), List.copyOf(settings.mapping().keySet()));
    }
}
