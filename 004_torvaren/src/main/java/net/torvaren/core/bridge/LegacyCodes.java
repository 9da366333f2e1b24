/*
 * The legacy colour code (§ and one character) of each of the sixteen named colours, for
 * placeholders read by plug-ins that still work with legacy text.
 */
package net.torvaren.core.bridge;

import java.util.List;

import net.kyori.adventure.text.format.NamedTextColor;

/** Legacy colour codes. */
final class LegacyCodes {

    /** In the order of the codes 0 to f. */
    private static final List<NamedTextColor> COLORS = List.of(
            NamedTextColor.BLACK, NamedTextColor.DARK_BLUE, NamedTextColor.DARK_GREEN, NamedTextColor.DARK_AQUA,
            NamedTextColor.DARK_RED, NamedTextColor.DARK_PURPLE, NamedTextColor.GOLD, NamedTextColor.GRAY,
            NamedTextColor.DARK_GRAY, NamedTextColor.BLUE, NamedTextColor.GREEN, NamedTextColor.AQUA,
            NamedTextColor.RED, NamedTextColor.LIGHT_PURPLE, NamedTextColor.YELLOW, NamedTextColor.WHITE);

    private LegacyCodes() {
        throw new AssertionError();
    }

    /** {@code §c} for red; empty for null. */
    static String color(NamedTextColor color) {
        int index = COLORS.indexOf(color);
        return index < 0 ? "" : "§" + Character.forDigit(index, 16);
    }
}
