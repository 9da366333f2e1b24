/*
 * The message bus over Redis pub/sub (redis.enabled): every payload goes out wrapped with this
 * server's id as {"source": ..., "payload": ...}; each subscribed channel has its own listening
 * thread that unwraps messages and hands them to the handlers. subscribe returns once Redis has
 * confirmed the subscription (or it failed), so nothing published after it is missed.
 */
package net.torvaren.shared.platform;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.torvaren.api.messaging.MessageBus;
import net.torvaren.api.messaging.NetworkMessage;
import net.torvaren.shared.config.CoreConfig;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPubSub;

/**
 * Owns one JedisPool for both publishing and each subscription's connection, and keeps every
 * listener it creates so close can end them before the pool shuts.
 */
public final class RedisMessageBus implements MessageBus, AutoCloseable {

    private static final Logger LOGGER = Logger.getLogger(RedisMessageBus.class.getName());

    private final String serverId;
    private final JedisPool pool;
    /**
     * Copy-on-write, so close can iterate safely while another thread is still adding a listener
     * through subscribe.
     */
    private final List<JedisPubSub> subscriptions = new CopyOnWriteArrayList<>();

    public RedisMessageBus(CoreConfig config) {
        this.serverId = config.serverId();
        String password = config.redisPassword();
        // An empty or missing password is passed as null rather than as an empty string; the third
        // argument is passed as null.
        this.pool = new JedisPool(config.redisHost(), config.redisPort(), null,
                password == null || password.isEmpty() ? null : password);
    }

    @Override
    public void publish(String channel, String payload) {
        JsonObject message = new JsonObject();
        message.addProperty("source", serverId);
        message.addProperty("payload", payload);
        // Each publish borrows a pooled connection, and try-with-resources returns it even when
        // publish throws.
        try (Jedis jedis = pool.getResource()) {
            jedis.publish(channel, message.toString());
        }
    }

    @Override
    public void subscribe(String channel, Consumer<NetworkMessage> handler) {
        CompletableFuture<Void> subscribed = new CompletableFuture<>();
        // The callbacks below run on the listening thread started further down, not on the thread
        // that called subscribe.
        JedisPubSub listener = new JedisPubSub() {
            @Override
            public void onSubscribe(String from, int count) {
                // The first confirmation releases the join at the end of subscribe; completing an
                // already completed future has no effect, so the failure path below can complete
                // it as well.
                subscribed.complete(null);
            }

            @Override
            public void onMessage(String from, String text) {
                try {
                    // Text that is not a JSON object, lacks source or payload, or has a non-string
                    // value throws a RuntimeException here; so does a failing handler. Either way
                    // it is logged and the message dropped, and the listening thread keeps
                    // receiving.
                    JsonObject message = JsonParser.parseString(text).getAsJsonObject();
                    handler.accept(new NetworkMessage(from, message.get("source").getAsString(),
                            message.get("payload").getAsString()));
                } catch (RuntimeException exception) {
                    LOGGER.log(Level.WARNING, "Dropped a message on " + from, exception);
                }
            }
        };
        // Added before the thread starts, so close sees the listener even while its subscription
        // is still being set up.
        subscriptions.add(listener);
        // One virtual thread per call; jedis.subscribe blocks it until the listener unsubscribes
        // or the connection fails.
        Thread.ofVirtual().name("torvaren-redis-" + channel).start(() -> {
            try (Jedis jedis = pool.getResource()) {
                jedis.subscribe(listener, channel);
            } catch (RuntimeException exception) {
                // If the connection fails before Redis confirms, completing here keeps the join
                // below from waiting forever; subscribe then returns with no live subscription.
                subscribed.complete(null);
                // Once close has shut the pool, the subscription ending is expected and is not
                // logged.
                if (!pool.isClosed()) {
                    LOGGER.log(Level.WARNING, "Redis subscription to " + channel + " ended", exception);
                }
            }
        });
        // Blocks the caller until onSubscribe or the failure path completes the future.
        subscribed.join();
    }

    @Override
    public void close() {
        // Unsubscribing makes each listener's jedis.subscribe return, so its thread leaves the try
        // block and hands its connection back.
        for (JedisPubSub listener : subscriptions) {
            if (listener.isSubscribed()) {
                listener.unsubscribe();
            }
        }
        pool.close();
    }
}
