/*
 * The rank from LuckPerms: the user's prefix and suffix, the label from the meta key, the weight
 * of his primary group and the name-color and chat-color meta; what LuckPerms does not set comes
 * from the fallback. Transient nodes (the nick disguise) are left out.
 */
package net.torvaren.core.rank;

import java.util.Locale;
import java.util.Optional;
import java.util.function.Function;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedMetaData;
import net.luckperms.api.model.user.User;
import net.luckperms.api.query.dataorder.DataTypeFilter;
import net.luckperms.api.query.dataorder.DataTypeFilterFunction;
import net.torvaren.shared.text.TextFormatter;

import org.bukkit.entity.Player;

/** Rank formatting from LuckPerms. */
public final class LuckPermsRankFormatProvider implements RankFormatProvider {

    /**
     * Meta queries that use this filter see only normal nodes, so transient nodes never supply a
     * prefix, suffix, label or colour.
     */
    private static final DataTypeFilterFunction NORMAL_ONLY = DataTypeFilterFunction.always(DataTypeFilter.NORMAL_ONLY);

    private final TextFormatter formatter;
    private final RankFormatProvider fallback;
    /**
     * An empty key turns off the label lookup, so labels then come from the prefix rule or the
     * fallback.
     */
    private final String metaKey;

    public LuckPermsRankFormatProvider(TextFormatter formatter, RankFormatProvider fallback, String metaKey) {
        this.formatter = formatter;
        this.fallback = fallback;
        this.metaKey = metaKey;
    }

    /**
     * LuckPerms' getUser returns null for a user it has not loaded. That case becomes empty, and
     * every caller then uses the fallback.
     */
    private Optional<User> user(Player player) {
        return Optional.ofNullable(LuckPermsProvider.get().getUserManager().getUser(player.getUniqueId()));
    }

    /**
     * Takes the user's own query options and adds the normal-only filter before reading cached
     * meta. A null value and a blank value both end as empty, so "  " counts as unset.
     */
    private Optional<String> meta(Player player, Function<CachedMetaData, String> value) {
        return user(player).map(user -> value.apply(user.getCachedData().getMetaData(
                user.getQueryOptions().toBuilder().option(DataTypeFilterFunction.KEY, NORMAL_ONLY).build()))).filter(text -> !text.isBlank());
    }

    /**
     * A value starting with "#" is read as hex, and a malformed hex value gives null, which makes
     * it empty. Any other value is trimmed, lowercased and looked up by name: " Gold " gives GOLD.
     * An unknown name also ends empty, so the fallback colour applies.
     */
    private Optional<TextColor> color(Player player, String key) {
        return meta(player, meta -> meta.getMetaValue(key)).map(String::trim).map(name -> name.startsWith("#")
                ? TextColor.fromHexString(name) : NamedTextColor.NAMES.value(name.toLowerCase(Locale.ROOT)));
    }

    @Override public Component prefix(Player player) { return meta(player, CachedMetaData::getPrefix).map(formatter::format).orElseGet(() -> fallback.prefix(player)); }
    @Override public Component suffix(Player player) { return meta(player, CachedMetaData::getSuffix).map(formatter::format).orElseGet(() -> fallback.suffix(player)); }
    /**
     * Name colours must be named colours, so a hex value is snapped to the nearest one: "#FFAA00"
     * gives GOLD.
     */
    @Override public NamedTextColor nameColor(Player player) { return color(player, "name-color").map(NamedTextColor::nearestTo).orElseGet(() -> fallback.nameColor(player)); }
    @Override public TextColor chatColor(Player player) { return color(player, "chat-color").orElseGet(() -> fallback.chatColor(player)); }

    @Override
    public Component label(Player player) {
        // The label is chosen in this order: first the meta key's value, formatted. If there is
        // none but the user has a prefix, null is returned so the layout shows that prefix. Only a
        // user with neither gets the fallback label.
        Optional<String> label = metaKey.isEmpty() ? Optional.empty() : meta(player, meta -> meta.getMetaValue(metaKey));
        if (label.isPresent()) return formatter.format(label.get());
        return meta(player, CachedMetaData::getPrefix).isPresent() ? null : fallback.label(player);
    }

    @Override
    public int weight(Player player) {
        // Two things can be missing here. The primary group may not be a loaded group, and the
        // group's weight is an OptionalInt that can be empty. Either gap falls back to the
        // fallback's weight.
        var weight = user(player).map(user -> LuckPermsProvider.get().getGroupManager().getGroup(user.getPrimaryGroup()))
                .map(group -> group.getWeight());
        return weight.isPresent() && weight.get().isPresent() ? weight.get().getAsInt() : fallback.weight(player);
    }
}
