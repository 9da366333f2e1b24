/*
 * Carries request and answer calls to the proxy and hands incoming answers and events back. call
 * moves the work onto the main thread. route then picks either an online player as carrier or the
 * message bus, opens a pending ticket keyed by that player's UUID string or by "bus", and sends
 * the request. Answers arriving through the player channel or the bus complete tickets under the
 * same key, and onQuit tells the pending table to forget a leaving player's key. start must run
 * first so the answer and event handlers exist.
 */
package net.torvaren.core.remote;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.torvaren.api.event.EventBus;
import net.torvaren.api.messaging.MessageBus;
import net.torvaren.api.messaging.NetworkMessage;
import net.torvaren.core.TorvarenCorePlugin;
import net.torvaren.core.moderation.ModerationChannel;
import net.torvaren.shared.config.CoreConfig;
import net.torvaren.shared.network.NetworkCalls;
import net.torvaren.shared.network.NetworkEvents;
import net.torvaren.shared.network.NoRouteException;
import net.torvaren.shared.network.PendingCalls;
import net.torvaren.shared.network.ProxyLink;
import net.torvaren.shared.network.Route;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/** Sends network calls through an online carrier player or the Redis bus and matches their answers. */
@Singleton
public final class PaperProxyLink implements ProxyLink, Listener {
    /**
     * Timeout in milliseconds handed to the pending-call table.
     */
    private static final long TIMEOUT_MILLIS = 5_000L;
    private final TorvarenCorePlugin plugin;
    private final ModerationChannel channel;
    private final MessageBus bus;
    private final EventBus events;
    private final CoreConfig config;
    /**
     * Shared by route, both answer handlers and onQuit; its keys are a carrier's UUID string or
     * "bus".
     */
    private final PendingCalls pending = new PendingCalls(TIMEOUT_MILLIS);

    @Inject
    public PaperProxyLink(TorvarenCorePlugin plugin, ModerationChannel channel, MessageBus bus,
                          EventBus events, CoreConfig config) {
        this.plugin = plugin;
        this.channel = channel;
        this.bus = bus;
        this.events = events;
        this.config = config;
    }

    public void start() {
        channel.handleRemote(this::answer, this::event);
        channel.handlePlayerAnswers(this::answer);
        // Bus answers are subscribed only when the bus is enabled; without it, answers can arrive
        // only through a player channel.
        if (config.redisEnabled()) bus.subscribe("torvaren:network-answer", this::busAnswer);
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * The returned future is separate from the ticket's future, so an exception thrown while
     * routing or scheduling still completes it exceptionally instead of reaching the caller.
     */
    @Override public CompletableFuture<JsonObject> call(NetworkCalls.Action action, JsonObject body, UUID avoid) {
        var result = new CompletableFuture<JsonObject>();
        Runnable send = () -> {
            try {
                route(action, body, avoid).whenComplete((answer, error) -> {
                    if (error != null) result.completeExceptionally(error);
                    else result.complete(answer);
                });
            } catch (RuntimeException error) { result.completeExceptionally(error); }
        };
        // Routing reads the online player list, so it runs on the main thread; calls from other
        // threads are scheduled for the next tick.
        if (plugin.getServer().isPrimaryThread()) send.run();
        else {
            // If the scheduler refuses the task, for example while the plugin is disabled, the
            // future fails at once.
            try { plugin.getServer().getScheduler().runTask(plugin, send); }
            catch (RuntimeException error) { result.completeExceptionally(error); }
        }
        return result;
    }

    private CompletableFuture<JsonObject> route(NetworkCalls.Action action, JsonObject body, UUID avoid) {
        // A snapshot of online player ids; the avoid id is passed along so the chosen route can
        // skip that player.
        List<UUID> online = plugin.getServer().getOnlinePlayers().stream().map(OfflinePlayer::getUniqueId).toList();
        var route = Route.choose(online, avoid, config.redisEnabled());
        // With no reachable route the call fails with NoRouteException and no ticket is opened.
        if (!route.reachable()) return CompletableFuture.failedFuture(new NoRouteException());
        // A chosen player who is no longer online gives a null carrier, which falls through to the
        // "bus" key and a bus publish.
        Player carrier = route.player().map(plugin.getServer()::getPlayer).orElse(null);
        var ticket = pending.open(carrier == null ? "bus" : carrier.getUniqueId().toString());
        var message = NetworkCalls.request(ticket.id(), action, body);
        // An oversized request fails its own ticket, so the caller receives the
        // IllegalArgumentException through the returned future and nothing is sent.
        if (!NetworkCalls.fits(message)) pending.fail(ticket.id(), new IllegalArgumentException("the request is too large"));
        else if (carrier != null) channel.sendSocial(carrier, message, "network-request");
        else bus.publish("torvaren:network", message.toString());
        return ticket.future();
    }

    private void answer(Player carrier, JsonObject message) {
        // Answers are matched by the carrier's UUID string, the same key route used to open the
        // ticket.
        NetworkCalls.parseAnswer(message).ifPresent(answer -> pending.complete(carrier.getUniqueId().toString(), answer));
    }

    private void busAnswer(NetworkMessage message) {
        try {
            var payload = JsonParser.parseString(message.payloadJson()).getAsJsonObject();
            // Bus answers addressed to another server id are ignored; the rest complete a ticket
            // under the "bus" key.
            if (config.serverId().equals(NetworkCalls.text(payload.get("to"))))
                NetworkCalls.parseAnswer(payload).ifPresent(answer -> pending.complete("bus", answer));
        } catch (RuntimeException error) {
            // Malformed payloads are logged and dropped rather than thrown back to the bus.
            plugin.getLogger().warning("Ignoring malformed network answer: " + error.getMessage());
        }
    }

    private void event(JsonObject message) {
        NetworkEvents.decode(message).ifPresent(events::publish);
    }

    @EventHandler public void onQuit(PlayerQuitEvent event) {
        pending.forget(event.getPlayer().getUniqueId().toString());
    }
}
