/*
 * Named per-player values that other plugins define, for example a clan tag, read by
 * %torvaren_data_<name>% and its relational form. Names are case-insensitive; a value may depend
 * on the viewer.
 */
package net.torvaren.api.player;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registry of player attributes.
 */
public final class PlayerAttributes {

    /**
     * Computes one attribute's value.
     */
    @FunctionalInterface
    public interface Attribute {
        /**
         * @param viewer who looks; null when no one in particular
         * @param target the player
         * @return the value, or empty
         */
        Optional<String> value(UUID viewer, NetworkPlayer target);
    }

    private final Map<String, Attribute> attributes = new ConcurrentHashMap<>();

    /**
     * Define or replace an attribute.
     */
    public void register(String name, Attribute attribute) {
        attributes.put(key(name), attribute);
    }

    public void unregister(String name) {
        attributes.remove(key(name));
    }

    /**
     * @return the attribute of that name, if defined
     */
    public Optional<Attribute> get(String name) {
        return Optional.ofNullable(attributes.get(key(name)));
    }

    /**
     * @return the attribute's value for the target as the viewer sees it; empty when undefined
     */
    public Optional<String> value(String name, UUID viewer, NetworkPlayer target) {
        return get(name).flatMap(attribute -> attribute.value(viewer, target));
    }

    private static String key(String name) {
        return name.toLowerCase(Locale.ROOT);
    }
}
