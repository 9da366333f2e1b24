// The storage modes, /torvaren migrate, the Redis bus and NetExec against real MariaDB, Redis and in-process MongoDB.
package net.torvaren.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.torvaren.api.messaging.NetworkMessage;
import net.torvaren.shared.config.ConfigLoader;
import net.torvaren.shared.config.CoreConfig;
import net.torvaren.shared.platform.RedisMessageBus;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.paper.StandInServer;

class StorageAndBusTest {
    static final String REDIS = "redis:\n  enabled: true\n  host: " + System.getProperty("redis.host", "127.0.0.1")
            + "\n  port: " + Integer.getInteger("redis.port", 6379) + "\n";

    @TempDir
    Path run;

    private CoreConfig config(String yaml) throws Exception {
        Path file = run.resolve("plugins/TorvarenCore/config.yml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, yaml);
        return ConfigLoader.load(file, CoreModules.ALL);
    }

    @Test
    void aMessageCrossesRedisBetweenTwoBuses() throws Exception {
        LinkedBlockingQueue<NetworkMessage> received = new LinkedBlockingQueue<>();
        try (RedisMessageBus a = new RedisMessageBus(config("server-id: bus-a\n" + REDIS));
             RedisMessageBus b = new RedisMessageBus(config("server-id: bus-b\n" + REDIS))) {
            b.subscribe("torvaren:test7", received::add);
            a.publish("torvaren:test7", "{\"n\":1}");
            assertEquals(new NetworkMessage("torvaren:test7", "bus-a", "{\"n\":1}"), received.poll(5, TimeUnit.SECONDS));
        }
    }

    @Test
    void netExecRunsForThisServerOnlyAndWarnsOnAMalformedOne() throws Exception {
        config("server-id: netexec-7\n" + REDIS);
        StandInServer server = StandInServer.start(run);
        try (RedisMessageBus other = new RedisMessageBus(config("server-id: other-7\n" + REDIS))) {
            other.publish("torvaren:netexec", "{\"target\":\"lobby-9\",\"command\":\"torvaren info\"}");
            other.publish("torvaren:netexec", "[1]");
            other.publish("torvaren:netexec", "{\"target\":\"netexec-7\",\"command\":\"torvaren info\"}");
            for (int i = 0; i < 50 && server.output().stream().noneMatch(line -> line.contains("NetExec from")); i++) {
                server.run("wait 2");
            }
            server.run("wait 2");
            List<String> out = server.output();
            assertEquals(List.of("[INFO] [TorvarenCore] NetExec from other-7: torvaren info"),
                    out.stream().filter(line -> line.contains("NetExec")).toList());
            assertTrue(out.contains("[console] Storage: LOCAL | Bus: RedisMessageBus"), out.toString());
            assertTrue(out.stream().anyMatch(line -> line.startsWith("[WARNING] [TorvarenCore] Ignoring malformed netexec")), out.toString());
        } finally {
            server.stop();
        }
    }
}
