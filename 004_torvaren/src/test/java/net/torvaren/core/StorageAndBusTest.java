// The storage modes, /torvaren migrate, the Redis bus and NetExec against real MariaDB and Redis and an in-process MongoDB.
package net.torvaren.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.torvaren.api.economy.Currency;
import net.torvaren.api.profile.PlayerProfile;
import net.torvaren.shared.config.ConfigLoader;
import net.torvaren.shared.config.CoreConfig;
import net.torvaren.shared.platform.RedisMessageBus;
import net.torvaren.shared.storage.LocalStorage;
import net.torvaren.shared.storage.ProfileRepository;
import net.torvaren.shared.storage.ProfileStorage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.paper.StandInServer;

class StorageAndBusTest {
    /**
     * Redis host and port come from system properties, defaulting to the local machine.
     */
    static final String REDIS = "redis:\n  enabled: true\n  host: " + System.getProperty("redis.host", "127.0.0.1")
            + "\n  port: " + Integer.getInteger("redis.port", 6379) + "\n";
    /**
     * The fragment ends inside the storage block, so a following "  mode:" line lands under
     * storage.
     */
    static final String MYSQL = "storage:\n  mysql:\n    host: " + System.getProperty("mariadb.host", "127.0.0.1")
            + "\n    port: " + Integer.getInteger("mariadb.port", 3306) + "\n    password: torvaren\n    pool-size: 2\n";

    @TempDir
    Path run;

    private CoreConfig config(String yaml) throws Exception {
        Path file = run.resolve("plugins/TorvarenCore/config.yml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, yaml);
        return ConfigLoader.load(file, CoreModules.ALL);
    }

    private static List<String> waitFor(StandInServer server, String text) {
        // Waits at most 100 rounds of "wait 2". It returns the output even if the text never
        // appeared, and the caller's assertions then fail.
        for (int i = 0; i < 100 && server.output().stream().noneMatch(line -> line.contains(text)); i++) {
            server.run("wait 2");
        }
        return server.output();
    }

    @Test
    void eachModeKeepsProfileBalanceAndDocument() throws Exception {
        MongoServer mongo = new MongoServer(new MemoryBackend());
        mongo.bind();
        UUID id = UUID.randomUUID();
        JsonObject doc = new JsonObject();
        doc.addProperty("reason", "spam");
        // Each mode is opened twice: once to write, then fresh to read. A value that only survives
        // in the first instance therefore fails.
        for (String mode : List.of("SQLITE", "MARIADB", "MONGO")) {
            CoreConfig config = config(MYSQL + "  mode: " + mode + "\n  mongo:\n    uri: " + mongo.getConnectionString() + "\n");
            try (ProfileStorage storage = ProfileStorage.create(config, run)) {
                PlayerProfile steve = new PlayerProfile(id, "Steve");
                steve.setBalance(Currency.GEMS, 250);
                new ProfileRepository(storage).save(steve);
                storage.save("punishments", id.toString(), doc);
            }
            try (ProfileStorage storage = ProfileStorage.create(config, run)) {
                PlayerProfile read = new ProfileRepository(storage).find(id).orElseThrow();
                // The mode is passed as the failure message, so a failure names the backend.
                assertEquals("Steve 250", read.getName() + " " + read.balance(Currency.GEMS), mode);
                assertEquals(doc, storage.entries("punishments").get(id.toString()), mode);
            }
        }
        mongo.shutdownNow();
    }

    @Test
    void migrateCopiesLocalToSqliteToMariadbAndRefusesWhatItMust() throws Exception {
        config(MYSQL);
        // This is the directory ProfileStorage.create uses for LOCAL when the data directory is
        // plugins/TorvarenCore.
        LocalStorage local = new LocalStorage(run.resolve("plugins/TorvarenCore/data"));
        PlayerProfile steve = new PlayerProfile(UUID.randomUUID(), "Steve");
        steve.setBalance(Currency.COINS, 5);
        steve.setBalance(Currency.GEMS, 7);
        new ProfileRepository(local).save(steve);
        local.save("reports", "r1", new JsonObject());
        StandInServer server = StandInServer.start(run);
        // Mode names are matched regardless of case, so "local local" counts as the same storage.
        server.run("torvaren migrate local local");
        // An unknown mode only prints the usage.
        server.run("torvaren migrate LOCAL floppy");
        server.run("torvaren migrate LOCAL SQLITE");
        // The copy finishes later than the command, so the test waits for the "Copied" line before
        // going on.
        waitFor(server, "Copied");
        server.run("join Steve");
        server.run("op Steve");
        // Players are refused even when op.
        server.run("as Steve torvaren migrate LOCAL SQLITE");
        // "mariadb" is accepted and reported as MYSQL. The counts come from Steve's two balances
        // and the single "reports" document.
        server.run("torvaren migrate sqlite mariadb");
        server.stop();
        // Join announcements also carry the prefix and are filtered out, leaving only the
        // migration replies.
        assertEquals(List.of("[console] [TORVAREN] Source and target are the same storage.",
                "[console] [TORVAREN] Usage: /torvaren migrate <from> <to>, modes: LOCAL, SQLITE, MYSQL, MONGO",
                "[console] [TORVAREN] Copying the storage from LOCAL to SQLITE...",
                "[console] [TORVAREN] Copied 1 profiles, 2 balances and 1 documents to SQLITE.",
                "[Steve] [TORVAREN] Only the console can migrate the storage.",
                "[console] [TORVAREN] Copying the storage from SQLITE to MYSQL...",
                "[console] [TORVAREN] Copied 1 profiles, 2 balances and 1 documents to MYSQL."),
                server.output().stream().filter(line -> line.contains("[TORVAREN]") && !line.endsWith("joined the game.")).toList());
    }

    @Test
    void netExecCrossesRedisToThisServerOnly() throws Exception {
        config("server-id: netexec-7\n" + REDIS);
        StandInServer server = StandInServer.start(run);
        // This rewrites config.yml with another server-id after the server has loaded its own. The
        // bus publishes as other-7 while the server stays netexec-7.
        try (RedisMessageBus other = new RedisMessageBus(config("server-id: other-7\n" + REDIS))) {
            // A message for another target is ignored, one that is not a JSON object is logged as
            // malformed, and only the third message runs.
            other.publish("torvaren:netexec", "{\"target\":\"lobby-9\",\"command\":\"torvaren info\"}");
            other.publish("torvaren:netexec", "[1]");
            other.publish("torvaren:netexec", "{\"target\":\"netexec-7\",\"command\":\"torvaren info\"}");
            // "Bus: RedisMessageBus" comes from the executed info command, so finding it shows the
            // third message has arrived.
            List<String> out = waitFor(server, "Bus: RedisMessageBus");
            assertEquals(List.of("[INFO] [TorvarenCore] NetExec from other-7: torvaren info"),
                    out.stream().filter(line -> line.contains("NetExec")).toList());
            assertTrue(out.stream().anyMatch(line -> line.startsWith("[WARNING] [TorvarenCore] Ignoring malformed")), out.toString());
        } finally {
            server.stop();
        }
    }
}
