/*
 * The rank sources other plug-ins register, in front of the base provider: the first source that
 * knows a player gives his whole rank, everyone else keeps the base provider's.
 */
package net.torvaren.core.rank;

import java.util.Optional;
import java.util.function.Function;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.torvaren.api.player.RankDisplay;
import net.torvaren.api.player.RankSources;

import org.bukkit.entity.Player;

/** External rank sources first, then the base provider. */
public final class ExternalRankFormatProvider implements RankFormatProvider {

    /**
     * The provider that answers every part of the rank for a player whom no registered source
     * knows.
     */
    private final RankFormatProvider base;
    private final RankSources sources;

    public ExternalRankFormatProvider(RankFormatProvider base, RankSources sources) {
        this.base = base;
        this.sources = sources;
    }

    /**
     * Each call asks the sources once for the player's UUID. When one answers, the rank's own
     * value is used, even if it is null. Otherwise the base provider's method is called. Each of
     * the six rank methods does its own lookup.
     */
    private <T> T either(Player player, Function<RankDisplay, T> external, Function<Player, T> own) {
        Optional<RankDisplay> rank = sources.rank(player.getUniqueId());
        return rank.isPresent() ? external.apply(rank.get()) : own.apply(player);
    }

    @Override public Component prefix(Player player) { return either(player, RankDisplay::prefix, base::prefix); }
    /**
     * The source gives its label as a string, so it is converted by the static label method below
     * rather than passed through.
     */
    @Override public Component label(Player player) { return either(player, ExternalRankFormatProvider::label, base::label); }
    @Override public int weight(Player player) { return either(player, RankDisplay::weight, base::weight); }
    @Override public NamedTextColor nameColor(Player player) { return either(player, RankDisplay::nameColor, base::nameColor); }
    @Override public Component suffix(Player player) { return either(player, RankDisplay::suffix, base::suffix); }
    @Override public TextColor chatColor(Player player) { return either(player, RankDisplay::chatColor, base::chatColor); }

    /**
     * An empty label becomes null rather than the base label, so the display layout falls back to
     * the prefix. Any other label is read as legacy section-sign formatting: "§6VIP" gives a gold
     * "VIP".
     */
    private static Component label(RankDisplay rank) {
        return rank.label().isEmpty() ? null : LegacyComponentSerializer.legacySection().deserialize(rank.label());
    }
}
