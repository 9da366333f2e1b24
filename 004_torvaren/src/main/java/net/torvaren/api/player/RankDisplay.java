/*
 * A rank as it is displayed: its label on its own, the prefix and suffix around a name, the name
 * and chat colours and the sort weight. NONE stands for a player whose rank is not known.
 */
package net.torvaren.api.player;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;

/**
 * A displayed rank.
 *
 * @param label     the rank on its own, as text
 * @param prefix    shown before the name
 * @param suffix    shown after the name
 * @param nameColor colour of the name
 * @param chatColor colour of chat messages
 * @param weight    sort weight, higher first
 */
public record RankDisplay(String label, Component prefix, Component suffix,
                          NamedTextColor nameColor, TextColor chatColor, int weight) {

    /** No known rank. */
    public static final RankDisplay NONE = new RankDisplay("", Component.empty(), Component.empty(),
            NamedTextColor.GRAY, NamedTextColor.GRAY, 0);

    /**
     * @return whether this is a rank rather than {@link #NONE}
     */
    public boolean known() {
        return !equals(NONE);
    }
}
