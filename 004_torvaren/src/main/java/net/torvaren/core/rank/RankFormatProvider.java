/*
 * One source of rank formatting for a player: prefix, label, suffix, sort weight and the name and
 * chat colours. The own* lookups are what the player sees of himself; they equal the shown ones
 * unless a layer such as the nick layer tells them apart.
 */
package net.torvaren.core.rank;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.torvaren.shared.text.PrefixStyle;

import org.bukkit.entity.Player;

/** Formats a player's rank for chat, tab list, name tag and sidebar. */
public interface RankFormatProvider {

    Component prefix(Player player);

    default Component ownPrefix(Player player) {
        return prefix(player);
    }

    /** The rank on its own; null lets the display layout fall back to the prefix. */
    Component label(Player player);

    default Component ownLabel(Player player) {
        return label(player);
    }

    int weight(Player player);

    NamedTextColor nameColor(Player player);

    Component suffix(Player player);

    TextColor chatColor(Player player);

    /** The prefix, a space and the shown name in the name colour, as the tab list and chat show it. */
    default Component beforeName(Player player) {
        return beforeName(player, prefix(player));
    }

    default Component beforeName(Player player, Component prefix) {
        Component name = player.displayName().colorIfAbsent(nameColor(player));
        return PrefixStyle.visible(prefix) ? Component.textOfChildren(prefix, Component.space(), name) : name;
    }
}
