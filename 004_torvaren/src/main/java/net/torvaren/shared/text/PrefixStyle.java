/*
 * Helpers for rank prefixes as components: cutting separator characters off the end (so
 * "&cAdmin &8┃" gives "Admin") and telling whether anything visible is left.
 */
package net.torvaren.shared.text;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

public final class PrefixStyle {

    private PrefixStyle() {
        throw new AssertionError();
    }

    /** Drops trailing whitespace and any of the given characters from the end of the text. */
    public static Component trimTrailing(Component component, String chars) {
        if (chars.isEmpty() && !TextFormatter.plain(component).endsWith(" ")) {
            return component;
        }
        List<Component> children = new ArrayList<>(component.children());
        while (!children.isEmpty()) {
            Component last = trimTrailing(children.getLast(), chars);
            if (!TextFormatter.plain(last).isEmpty()) {
                children.set(children.size() - 1, last);
                return component.children(children);
            }
            children.removeLast();
        }
        if (!(component instanceof TextComponent text)) {
            return component.children(children);
        }
        String content = text.content();
        int end = content.length();
        while (end > 0 && (Character.isWhitespace(content.charAt(end - 1))
                || chars.indexOf(content.charAt(end - 1)) >= 0)) {
            end--;
        }
        return text.content(content.substring(0, end)).children(children);
    }

    /** Whether the component shows any non-blank text. */
    public static boolean visible(Component component) {
        return component != null && !TextFormatter.plain(component).isBlank();
    }
}
