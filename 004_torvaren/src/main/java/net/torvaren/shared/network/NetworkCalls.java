/*
 * The wire format of calls to the proxy. A request is {"id", "action", "body"}; an answer carries
 * the same id and either a "body" object or an "error" text. Plugin messages are limited to
 * 32766 bytes, so fits leaves room for the type and uuid the channel adds.
 */
package net.torvaren.shared.network;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Optional;

/** Builds requests and reads answers of network calls. */
public final class NetworkCalls {

    /** The largest request that still fits a plugin message with its envelope. */
    public static final int MAX_BYTES = 32_000;

    /** What a call asks the proxy. */
    public enum Action {
        CATALOG, REPORT, REPORTS, PUNISH, AUDIT_RECORD, AUDIT_RECENT, MAINTENANCE, MAINTENANCE_SET,
        NOTIFY, NOTIFY_STAFF, FRIENDS, FRIEND_REQUEST, FRIEND_ACCEPT, FRIEND_REMOVE, PARTY_INVITE,
        PARTY_ACCEPT, PARTY_LEAVE, PARTY_KICK, PLAYER;

        /** @return the wire id, for example {@code audit-record} */
        public String id() {
            return name().toLowerCase(Locale.ROOT).replace('_', '-');
        }
    }

    /**
     * An answer of the proxy.
     *
     * @param id    the request it answers
     * @param body  the answer body; empty on error
     * @param error the error text; null on success
     */
    public record Answer(long id, JsonObject body, String error) {
        public boolean ok() {
            return error == null;
        }
    }

    private NetworkCalls() {
        throw new AssertionError();
    }

    public static JsonObject request(long id, Action action, JsonObject body) {
        JsonObject message = new JsonObject();
        message.addProperty("id", id);
        message.addProperty("action", action.id());
        message.add("body", body == null ? new JsonObject() : body);
        return message;
    }

    public static boolean fits(JsonObject message) {
        return message.toString().getBytes(StandardCharsets.UTF_8).length <= MAX_BYTES;
    }

    /**
     * @return the answer, or empty when the message has no numeric id
     */
    public static Optional<Answer> parseAnswer(JsonObject message) {
        JsonElement id = message.get("id");
        if (id == null || !id.isJsonPrimitive() || !id.getAsJsonPrimitive().isNumber()) {
            return Optional.empty();
        }
        JsonElement body = message.get("body");
        JsonElement error = message.get("error");
        return Optional.of(new Answer(id.getAsLong(),
                body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject(),
                error == null || error.isJsonNull() ? null : text(error)));
    }

    /**
     * @return the element's text; empty for a missing, null or non-primitive element
     */
    public static String text(JsonElement element) {
        return element != null && element.isJsonPrimitive() ? element.getAsString() : "";
    }

    /**
     * @return the boolean under key, or the fallback when it is missing
     */
    static boolean flag(JsonObject body, String key, boolean fallback) {
        JsonElement value = body.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsBoolean() : fallback;
    }
}
