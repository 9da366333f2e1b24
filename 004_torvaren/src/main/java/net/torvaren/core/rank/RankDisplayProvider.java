/*
 * Wraps another rank provider and reshapes only its prefix and label through a configured
 * template, passing weight, name color, suffix and chat color straight through. The prefix methods
 * use the before-name template and the label methods use the alone template. Both feed the
 * delegate's prefix and label into render, which caches each finished component by template,
 * prefix and label.
 */
package net.torvaren.core.rank;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.torvaren.core.config.RankDisplaySettings;
import net.torvaren.shared.text.PrefixStyle;
import net.torvaren.shared.text.TextFormatter;

import org.bukkit.entity.Player;

/** Applies the configured rank display layout to a delegate provider, caching the rendered results. */
public final class RankDisplayProvider implements RankFormatProvider {
    /**
     * Entry count above which the cache is cleared; it is checked before each lookup, never inside
     * a computation, where clearing would lock the other bins.
     */
    private static final int CACHE_LIMIT = 1024;
    private final RankFormatProvider delegate;
    private final RankDisplaySettings settings;
    private final TextFormatter formatter;
    /**
     * Keys are three-element lists of template, prefix and label, so equal components reuse one
     * cached result.
     */
    private final Map<List<Object>, Component> cache = new ConcurrentHashMap<>();

    public RankDisplayProvider(RankFormatProvider delegate, RankDisplaySettings settings,
                               TextFormatter formatter) {
        this.delegate = delegate;
        this.settings = settings;
        this.formatter = formatter;
    }

    @Override public Component prefix(Player player) { return render(settings.beforeName(), delegate.prefix(player), delegate.label(player)); }
    @Override public Component ownPrefix(Player player) { return render(settings.beforeName(), delegate.ownPrefix(player), delegate.ownLabel(player)); }
    @Override public Component label(Player player) { return render(settings.alone(), delegate.prefix(player), delegate.label(player)); }
    @Override public Component ownLabel(Player player) { return render(settings.alone(), delegate.ownPrefix(player), delegate.ownLabel(player)); }
    @Override public int weight(Player player) { return delegate.weight(player); }
    @Override public NamedTextColor nameColor(Player player) { return delegate.nameColor(player); }
    @Override public Component suffix(Player player) { return delegate.suffix(player); }
    @Override public TextColor chatColor(Player player) { return delegate.chatColor(player); }

    Component render(String template, Component prefix, Component label) {
        var safePrefix = prefix == null ? Component.empty() : prefix;
        // A missing label falls back to the prefix, so a delegate with only a prefix still yields
        // a rank.
        var safeLabel = label == null ? safePrefix : label;
        if (cache.size() > CACHE_LIMIT) cache.clear();
        return cache.computeIfAbsent(List.of(template, safePrefix, safeLabel), ignored -> {
            // The trim setting is read only when an entry is first computed; cached results keep
            // whatever trim applied then.
            var rank = PrefixStyle.trimTrailing(safeLabel, settings.trim());
            // If neither the trimmed rank nor the prefix has visible content, the result is empty
            // whatever the template says, so literal text in the template never shows for a player
            // without a rank.
            if (!PrefixStyle.visible(rank) && !PrefixStyle.visible(safePrefix)) return Component.empty();
            if (template.equals("%prefix%")) return safePrefix;
            if (template.equals("%rank%")) return rank;
            // Any other template goes through the formatter with the prefix and the trimmed rank
            // supplied as component placeholders named prefix and rank.
            return formatter.format(template, Placeholder.component("prefix", safePrefix),
                Placeholder.component("rank", rank));
        });
    }
}
