/*
 * The rank sources other plug-ins register, in front of the base provider. For now it answers
 * with the base provider; asking the sources comes with the ranks job (T14).
 */
package net.torvaren.core.rank;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.torvaren.api.player.RankSources;

import org.bukkit.entity.Player;

/** External rank sources first, then the base provider. */
public final class ExternalRankFormatProvider implements RankFormatProvider {

    private final RankFormatProvider base;

    public ExternalRankFormatProvider(RankFormatProvider base, RankSources sources) {
        this.base = base;
    }

    @Override public Component prefix(Player player) { return base.prefix(player); }
    @Override public Component ownPrefix(Player player) { return base.ownPrefix(player); }
    @Override public Component label(Player player) { return base.label(player); }
    @Override public Component ownLabel(Player player) { return base.ownLabel(player); }
    @Override public int weight(Player player) { return base.weight(player); }
    @Override public NamedTextColor nameColor(Player player) { return base.nameColor(player); }
    @Override public Component suffix(Player player) { return base.suffix(player); }
    @Override public TextColor chatColor(Player player) { return base.chatColor(player); }
}
