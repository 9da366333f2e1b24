/*
 * Turns configured texts into components. A text may mix MiniMessage tags, legacy &-codes (&c,
 * &l, &#rrggbb) and the branding placeholders %brand%, %brand_prefix%, %success_prefix% and
 * %error_prefix%; <brand_primary> and <brand_accent> are colour tags of the branding colours.
 */
package net.torvaren.shared.text;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.torvaren.api.brand.Branding;

public final class TextFormatter {

    /**
     * Matches "&" or "§" followed by either "#" and six hex digits or one code character, with
     * group 1 holding what follows the sign.
     */
    private static final Pattern LEGACY = Pattern.compile("[&§](#[0-9a-fA-F]{6}|[0-9a-fk-orA-FK-OR])");
    /**
     * CODES and TAGS run in parallel, 22 entries each. A code's index in CODES picks its tag: "c"
     * is index 12, giving "red", and "l" is index 17, giving "bold".
     */
    private static final String CODES = "0123456789abcdefklmnor";
    private static final String[] TAGS = {"black", "dark_blue", "dark_green", "dark_aqua", "dark_red",
        "dark_purple", "gold", "gray", "dark_gray", "blue", "green", "aqua", "red", "light_purple", "yellow",
        "white", "obfuscated", "bold", "strikethrough", "underlined", "italic", "reset"};

    private final Branding branding;
    private final MiniMessage miniMessage;

    /**
     * The two colour tags are built once from the branding's colours at construction. Later colour
     * changes reach only a new TextFormatter, while the prefix placeholders in expand are read
     * from branding on every call.
     */
    public TextFormatter(Branding branding) {
        this.branding = branding;
        this.miniMessage = MiniMessage.builder()
                .editTags(tags -> tags
                        .resolver(Placeholder.styling("brand_primary", color(branding.primaryColor())))
                        .resolver(Placeholder.styling("brand_accent", color(branding.accentColor()))))
                .build();
    }

    public MiniMessage miniMessage() {
        return miniMessage;
    }

    /** The text as a component, with the given extra tags (e.g. Placeholder.unparsed). */
    public Component format(String text, TagResolver... resolvers) {
        // Placeholders and legacy codes are rewritten before MiniMessage parses the text. The
        // extra resolvers apply to this call only.
        return miniMessage.deserialize(expand(text), TagResolver.resolver(resolvers));
    }

    /** The branding placeholders replaced and legacy codes turned into MiniMessage tags. */
    private String expand(String text) {
        // The prefixes are substituted before %brand%, so a %brand% inside a prefix value is still
        // replaced. Legacy codes inside branding values are converted too, because conversion runs
        // afterwards.
        String expanded = text
                .replace("%success_prefix%", branding.successPrefix())
                .replace("%error_prefix%", branding.errorPrefix())
                .replace("%brand_prefix%", branding.prefix())
                .replace("%brand%", branding.name());
        Matcher matcher = LEGACY.matcher(expanded);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            String code = matcher.group(1);
            // A hex code keeps its "#", so "&#ff0000" becomes "<#ff0000>". A letter code is
            // lowercased first, so "&C" also gives "<red>".
            String tag = code.startsWith("#") ? code : TAGS[CODES.indexOf(Character.toLowerCase(code.charAt(0)))];
            // quoteReplacement keeps the tag text literal in appendReplacement, which otherwise
            // treats "$" and "\" specially.
            matcher.appendReplacement(out, Matcher.quoteReplacement("<" + tag + ">"));
        }
        return matcher.appendTail(out).toString();
    }

    public static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    private static TextColor color(String hex) {
        // A null colour, or a string fromHexString cannot parse, falls back to white. strip allows
        // spaces around the configured value.
        TextColor color = hex == null ? null : TextColor.fromHexString(hex.strip());
        return color == null ? NamedTextColor.WHITE : color;
    }
}
