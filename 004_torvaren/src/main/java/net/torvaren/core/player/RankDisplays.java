/*
 * Packs the answers of a rank provider into the API's RankDisplay; the label travels as legacy
 * text (§ codes), a missing part becomes empty.
 */
package net.torvaren.core.player;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.torvaren.api.player.RankDisplay;

/** Builds RankDisplay values. */
final class RankDisplays {

    private RankDisplays() {
        throw new AssertionError();
    }

    static RankDisplay of(Component label, Component prefix, Component suffix,
                          NamedTextColor nameColor, TextColor chatColor, int weight) {
        return new RankDisplay(label == null ? "" : LegacyComponentSerializer.legacySection().serialize(label),
                prefix == null ? Component.empty() : prefix, suffix == null ? Component.empty() : suffix,
                nameColor == null ? NamedTextColor.GRAY : nameColor,
                chatColor == null ? NamedTextColor.GRAY : chatColor, weight);
    }
}
