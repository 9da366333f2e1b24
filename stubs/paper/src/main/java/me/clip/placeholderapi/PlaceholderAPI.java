// Stand-in for PlaceholderAPI's static API: %identifier_params% and %rel_identifier_params% set by the expansions.
package me.clip.placeholderapi;

import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.clip.placeholderapi.expansion.Relational;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public final class PlaceholderAPI {
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_\\s]+)_([^%]*)%");
    private static final Pattern RELATIONAL = Pattern.compile("%rel_([^%_\\s]+)_([^%]*)%");

    private PlaceholderAPI() {
    }

    private static PlaceholderExpansion expansion(String identifier) {
        PlaceholderAPIPlugin plugin = PlaceholderAPIPlugin.getInstance();
        return plugin == null || !plugin.isEnabled() ? null : plugin.expansions.get(identifier.toLowerCase());
    }

    private static String replace(Pattern pattern, String text, Function<java.util.regex.MatchResult, String> value) {
        return pattern.matcher(text).replaceAll(m -> Matcher.quoteReplacement(java.util.Objects.requireNonNullElse(value.apply(m), m.group())));
    }

    public static String setPlaceholders(OfflinePlayer player, String text) {
        return replace(PLACEHOLDER, text, m -> expansion(m.group(1)) instanceof PlaceholderExpansion e ? e.onRequest(player, m.group(2)) : null);
    }

    public static String setPlaceholders(Player player, String text) { return setPlaceholders((OfflinePlayer) player, text); }

    public static String setRelationalPlaceholders(Player one, Player two, String text) {
        return replace(RELATIONAL, text, m -> expansion(m.group(1)) instanceof Relational r ? r.onPlaceholderRequest(one, two, m.group(2)) : null);
    }

    public static boolean isRegistered(String identifier) { return expansion(identifier) != null; }
}
