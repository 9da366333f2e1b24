/*
 * Translations: renders a message key in a locale with MiniMessage tag resolvers, and formats free
 * text (legacy codes, MiniMessage, branding) the same way.
 */
package net.torvaren.api.locale;

import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

/**
 * Localised messages.
 */
public interface LocaleService {

    /**
     * @param key       the message key, for example {@code general.no-permission}
     * @param locale    the reader's locale; falls back to the default locale
     * @param resolvers placeholders
     * @return the rendered message
     */
    Component render(String key, Locale locale, TagResolver... resolvers);

    /**
     * @param text      text with legacy codes, MiniMessage tags and branding placeholders
     * @param resolvers placeholders
     * @return the formatted text
     */
    Component format(String text, TagResolver... resolvers);
}
