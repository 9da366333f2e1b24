/*
 * Messages by key and locale. A locale's messages are the bundled messages_<tag>.yml from the
 * plugin jar with messages_<tag>.yml from the plugin folder over them; a key missing there is
 * looked up in the language without country, then the default locale of config.yml, then English.
 * Nested YAML keys join with dots (admin: info-header: -> admin.info-header); a list is one line
 * each. A key found nowhere renders as the key itself.
 */
package net.torvaren.shared.platform;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.torvaren.api.locale.LocaleService;
import net.torvaren.shared.text.TextFormatter;

import org.spongepowered.configurate.ConfigurationNode;
import org.spongepowered.configurate.serialize.SerializationException;
import org.spongepowered.configurate.yaml.YamlConfigurationLoader;

/**
 * Loads each locale tag's messages on first use and caches them; nothing in this class reloads
 * them, so a file changed later is not read again.
 */
final class YamlLocaleService implements LocaleService {

    private final Path directory;
    private final Locale defaultLocale;
    private final TextFormatter formatter;
    /**
     * Keyed by tag, such as "de_DE" or "de", then by flattened message key; a tag with no files
     * maps to an empty map, so it is not searched again.
     */
    private final Map<String, Map<String, String>> messages = new ConcurrentHashMap<>();

    YamlLocaleService(Path directory, Locale defaultLocale, TextFormatter formatter) {
        this.directory = directory;
        this.defaultLocale = defaultLocale;
        this.formatter = formatter;
    }

    @Override
    public Component render(String key, Locale locale, TagResolver... resolvers) {
        return formatter.format(message(key, locale), resolvers);
    }

    @Override
    public Component format(String text, TagResolver... resolvers) {
        return formatter.format(text, resolvers);
    }

    /** The raw text of a key in the locale, after the fallbacks. */
    String message(String key, Locale locale) {
        // The insertion-ordered set drops repeats but keeps the first position. Example: locale
        // de_DE with default en gives "de_DE", "de", "en", "en", "en", "en", which leaves de_DE,
        // de, en.
        Set<String> tags = new LinkedHashSet<>();
        for (Locale candidate : new Locale[] {locale, defaultLocale, Locale.ENGLISH}) {
            // A null locale or null default is skipped, and the lookup uses the candidates that
            // remain.
            if (candidate != null) {
                tags.add(candidate.toString());
                tags.add(candidate.getLanguage());
            }
        }
        for (String tag : tags) {
            // ConcurrentHashMap caches nothing when load throws, so a failed read surfaces from
            // render as an UncheckedIOException and is retried on the next lookup of that tag.
            String text = messages.computeIfAbsent(tag, this::load).get(key);
            if (text != null) {
                return text;
            }
        }
        return key;
    }

    private Map<String, String> load(String tag) {
        Map<String, String> texts = new HashMap<>();
        // A locale with no language, such as Locale.ROOT, yields an empty tag. An empty map is
        // returned for it instead of looking for a file named "messages_.yml".
        if (tag.isEmpty()) {
            return texts;
        }
        String name = "messages_" + tag + ".yml";
        try {
            // The bundled file is flattened first and the folder file second into the same map.
            // Keys in the folder file replace bundled ones, while bundled keys absent from it
            // stay.
            try (InputStream bundled = YamlLocaleService.class.getClassLoader().getResourceAsStream(name)) {
                if (bundled != null) {
                    // Decoded as UTF-8 explicitly instead of the platform default charset.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(bundled, StandardCharsets.UTF_8));
                    flatten("", YamlConfigurationLoader.builder().source(() -> reader).build().load(), texts);
                }
            }
            Path file = directory.resolve(name);
            if (Files.exists(file)) {
                flatten("", YamlConfigurationLoader.builder().path(file).build().load(), texts);
            }
        } catch (IOException exception) {
            // A file that cannot be read or parsed fails the lookup, with its name in the message.
            throw new UncheckedIOException("Cannot read " + name, exception);
        }
        return texts;
    }

    private static void flatten(String prefix, ConfigurationNode node, Map<String, String> texts)
            throws SerializationException {
        // Each map level appends "key." to the prefix, so at a leaf the prefix ends in a dot,
        // which the substring removes. Example: admin: info-header: "x" reaches the leaf with
        // prefix "admin.info-header." and stores key "admin.info-header".
        if (node.isMap()) {
            for (Map.Entry<Object, ? extends ConfigurationNode> child : node.childrenMap().entrySet()) {
                flatten(prefix + child.getKey() + ".", child.getValue(), texts);
            }
        } else if (node.isList()) {
            texts.put(prefix.substring(0, prefix.length() - 1), String.join("\n", node.getList(String.class, List.of())));
        } else if (!node.virtual() && node.getString() != null) {
            texts.put(prefix.substring(0, prefix.length() - 1), node.getString());
        }
    }
}
