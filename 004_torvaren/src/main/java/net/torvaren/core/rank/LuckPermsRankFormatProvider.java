/*
 * The rank from LuckPerms: the user's prefix and suffix, the label from the meta key, the weight
 * of his primary group and the name-color and chat-color meta; whatever LuckPerms does not set
 * comes from the fallback.
 */
package net.torvaren.core.rank;

import java.util.Locale;
import java.util.Optional;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedMetaData;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.user.User;
import net.torvaren.shared.text.TextFormatter;

import org.bukkit.entity.Player;

/** Rank formatting from LuckPerms. */
public final class LuckPermsRankFormatProvider implements RankFormatProvider {

    private final TextFormatter formatter;
    private final RankFormatProvider fallback;
    private final String metaKey;

    public LuckPermsRankFormatProvider(TextFormatter formatter, RankFormatProvider fallback, String metaKey) {
        this.formatter = formatter;
        this.fallback = fallback;
        this.metaKey = metaKey;
    }

    private Optional<User> user(Player player) {
        return Optional.ofNullable(LuckPermsProvider.get().getUserManager().getUser(player.getUniqueId()));
    }

    private Optional<String> meta(Player player, java.util.function.Function<CachedMetaData, String> value) {
        return user(player).map(user -> value.apply(user.getCachedData().getMetaData())).filter(text -> !text.isEmpty());
    }

    @Override
    public Component prefix(Player player) {
        return meta(player, CachedMetaData::getPrefix).map(formatter::format).orElseGet(() -> fallback.prefix(player));
    }

    @Override
    public Component label(Player player) {
        if (!metaKey.isEmpty()) {
            Optional<String> label = meta(player, meta -> meta.getMetaValue(metaKey));
            if (label.isPresent()) return formatter.format(label.get());
        }
        return meta(player, CachedMetaData::getPrefix).isPresent() ? null : fallback.label(player);
    }

    @Override
    public int weight(Player player) {
        return user(player).map(user -> LuckPermsProvider.get().getGroupManager().getGroup(user.getPrimaryGroup()))
                .map(Group::getWeight).filter(java.util.OptionalInt::isPresent).map(java.util.OptionalInt::getAsInt)
                .orElseGet(() -> fallback.weight(player));
    }

    @Override
    public NamedTextColor nameColor(Player player) {
        return meta(player, meta -> meta.getMetaValue("name-color"))
                .map(name -> NamedTextColor.NAMES.value(name.trim().toLowerCase(Locale.ROOT)))
                .orElseGet(() -> fallback.nameColor(player));
    }

    @Override
    public Component suffix(Player player) {
        return meta(player, CachedMetaData::getSuffix).map(formatter::format).orElseGet(() -> fallback.suffix(player));
    }

    @Override
    public TextColor chatColor(Player player) {
        return meta(player, meta -> meta.getMetaValue("chat-color")).map(String::trim)
                .map(value -> value.startsWith("#") ? TextColor.fromHexString(value)
                        : NamedTextColor.NAMES.value(value.toLowerCase(Locale.ROOT)))
                .orElseGet(() -> fallback.chatColor(player));
    }
}
