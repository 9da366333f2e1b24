/*
 * Reads and writes PlayerProfile objects through the configured ProfileStorage, as JSON with the
 * name, locale, level, xp and the balances by currency id. Synchronous; ProfileService runs it on
 * the executor.
 */
package net.torvaren.shared.storage;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.UUID;

import net.torvaren.api.economy.Currency;
import net.torvaren.api.profile.PlayerProfile;

/**
 * Converts only between PlayerProfile and JSON; the storage does all reading and writing.
 */
public final class ProfileRepository {

    private final ProfileStorage storage;

    public ProfileRepository(ProfileStorage storage) {
        this.storage = storage;
    }

    public Optional<PlayerProfile> find(UUID id) {
        // A missing stored profile gives empty. The UUID comes from the argument, not from the
        // stored "uuid" field.
        return storage.loadProfile(id).map(json -> read(id, json));
    }

    public void save(PlayerProfile profile) {
        storage.saveProfile(profile.getUuid(), write(profile));
    }

    static PlayerProfile read(UUID id, JsonObject json) {
        // A missing or JSON-null name or locale becomes null through text().
        PlayerProfile profile = new PlayerProfile(id, text(json.get("name")));
        profile.setLocale(text(json.get("locale")));
        // level, xp and balances are applied only when present, so the PlayerProfile's own values
        // stay for a missing field.
        if (json.has("level")) {
            profile.setLevel(json.get("level").getAsInt());
        }
        if (json.has("xp")) {
            profile.setXp(json.get("xp").getAsLong());
        }
        if (json.has("balances")) {
            for (Map.Entry<String, JsonElement> balance : json.getAsJsonObject("balances").entrySet()) {
                // Each key is resolved through Currency.of, and its value must be a number that
                // fits a long.
                profile.setBalance(Currency.of(balance.getKey()), balance.getValue().getAsLong());
            }
        }
        return profile;
    }

    static JsonObject write(PlayerProfile profile) {
        JsonObject json = new JsonObject();
        // Written with the profile, though read takes the id from its caller instead.
        json.addProperty("uuid", profile.getUuid().toString());
        json.addProperty("name", profile.getName());
        // A null locale is written as JSON null, which text() reads back as null.
        json.addProperty("locale", profile.getLocale());
        json.addProperty("level", profile.getLevel());
        json.addProperty("xp", profile.getXp());
        JsonObject balances = new JsonObject();
        // The TreeMap sorts balances by currency id, so the same balances are always written in
        // the same order.
        new TreeMap<>(profile.balances()).forEach(balances::addProperty);
        json.add("balances", balances);
        return json;
    }

    private static String text(JsonElement element) {
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
