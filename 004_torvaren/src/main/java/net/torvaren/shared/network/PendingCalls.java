/*
 * The calls waiting for their answer. Each ticket has a fresh id and the key of the route that
 * carries it (a carrier's UUID or "bus"); an answer completes a ticket only under that key. Tickets
 * time out after the given time and leave the table when done; forget fails every ticket of a key.
 */
package net.torvaren.shared.network;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/** Open network calls matched to their answers by id. */
public final class PendingCalls {

    /**
     * One open call.
     *
     * @param id     the request id
     * @param key    the route key
     * @param future completes with the answer body
     */
    public record Ticket(long id, String key, CompletableFuture<JsonObject> future) {
    }

    private final long timeoutMillis;
    private final AtomicLong ids = new AtomicLong();
    private final Map<Long, Ticket> open = new ConcurrentHashMap<>();

    public PendingCalls(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public Ticket open(String key) {
        var ticket = new Ticket(ids.incrementAndGet(), key, new CompletableFuture<>());
        open.put(ticket.id(), ticket);
        ticket.future().orTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .whenComplete((answer, error) -> open.remove(ticket.id()));
        return ticket;
    }

    /**
     * @return whether an open ticket under that key took the answer
     */
    public boolean complete(String key, NetworkCalls.Answer answer) {
        var ticket = open.get(answer.id());
        if (ticket == null || !ticket.key().equals(key)) {
            return false;
        }
        open.remove(answer.id());
        return answer.ok()
                ? ticket.future().complete(answer.body())
                : ticket.future().completeExceptionally(new IllegalStateException("the proxy refused: " + answer.error()));
    }

    public void fail(long id, Throwable error) {
        var ticket = open.remove(id);
        if (ticket != null) {
            ticket.future().completeExceptionally(error);
        }
    }

    /** Fails every ticket carried under the key, for a carrier who left. */
    public void forget(String key) {
        open.values().stream().filter(ticket -> ticket.key().equals(key)).toList()
                .forEach(ticket -> fail(ticket.id(), new NoRouteException("the carrier left before the answer came")));
    }
}
