/*
 * Reads colour names of nick.yml's fake-rank and of LuckPerms meta, such as gray or #55ffff.
 */
package net.torvaren.core.nick;

import java.util.Locale;
import java.util.Optional;

import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;

final class FakeRankResolver {

    private FakeRankResolver() {
        throw new AssertionError();
    }

    /**
     * The name is trimmed and lowercased, so " Gray " reads as gray. A null or unknown name gives
     * an empty result.
     */
    static Optional<NamedTextColor> color(String name) {
        return name == null ? Optional.empty()
                : Optional.ofNullable(NamedTextColor.NAMES.value(name.trim().toLowerCase(Locale.ROOT)));
    }

    static Optional<TextColor> anyColor(String value) {
        // A value starting with "#" is read as hex, and a malformed hex string gives empty because
        // fromHexString returns null. Anything else goes through the named lookup.
        return value != null && value.trim().startsWith("#")
                ? Optional.ofNullable(TextColor.fromHexString(value.trim())) : color(value).map(TextColor.class::cast);
    }
}
