/*
 * The PlaceholderAPI expansion %torvaren_...% over TorvarenPlaceholders. For now enable registers
 * nothing and disable has nothing to undo; the expansion comes with the placeholders job (T18).
 */
package net.torvaren.core.bridge;

import net.torvaren.api.Torvaren;
import net.torvaren.api.nick.NickService;
import net.torvaren.shared.text.TextFormatter;

/** The registered PlaceholderAPI expansion. */
public final class PlaceholderBridge {

    /** @param nicks null when the nick module is off */
    public static PlaceholderBridge enable(Torvaren torvaren, NickService nicks, TextFormatter formatter, String version) {
        return new PlaceholderBridge();
    }

    public void disable() {
    }
}
