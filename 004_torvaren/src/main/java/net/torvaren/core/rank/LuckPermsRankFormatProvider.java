/*
 * The rank from LuckPerms groups and meta (the meta key names the rank label). For now it answers
 * with its fallback; reading LuckPerms comes with the ranks job (T14).
 */
package net.torvaren.core.rank;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.torvaren.shared.text.TextFormatter;

import org.bukkit.entity.Player;

/** Rank formatting from LuckPerms. */
public final class LuckPermsRankFormatProvider implements RankFormatProvider {

    private final RankFormatProvider fallback;

    public LuckPermsRankFormatProvider(TextFormatter formatter, RankFormatProvider fallback, String metaKey) {
        this.fallback = fallback;
    }

    @Override public Component prefix(Player player) { return fallback.prefix(player); }
    @Override public Component label(Player player) { return fallback.label(player); }
    @Override public int weight(Player player) { return fallback.weight(player); }
    @Override public NamedTextColor nameColor(Player player) { return fallback.nameColor(player); }
    @Override public Component suffix(Player player) { return fallback.suffix(player); }
    @Override public TextColor chatColor(Player player) { return fallback.chatColor(player); }
}
