/*
 * Writes a header and per-key comments into a YAML file that Configurate saved. Works on the text
 * lines, so values stay exactly as they are: earlier comment lines are dropped, then the header goes
 * on top and each key whose dotted path has comments gets them above it, at the key's indentation.
 * Keys absent from the file are skipped.
 */
package net.torvaren.shared.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class YamlComments {

    /** How texts in the files may be written; part of every header. */
    public static final List<String> TEXT_HELP = List.of(
            "Texts take MiniMessage tags such as <red>, <bold> or <gradient:#55ffff:#5555ff>text</gradient>,",
            "legacy colour codes such as &c, &l or &#55ffff, and these placeholders: %brand% (the network",
            "name), %brand_prefix%, %success_prefix%, %error_prefix%, <brand_primary> and <brand_accent>.");

    private static final Pattern KEY =
            Pattern.compile("^( *)(\"(?:[^\"\\\\]|\\\\.)*\"|'(?:[^']|'')*'|[^\\s#'\"\\-][^:#]*?):(?:\\s.*)?$");

    private YamlComments() {
        throw new AssertionError();
    }

    private record Level(int indent, String key) {
    }

    public static void apply(Path file, List<String> header, Map<String, List<String>> comments) {
        try {
            if (!Files.exists(file)) {
                return;
            }
            List<String> old = Files.readAllLines(file);
            List<String> lines = new ArrayList<>();
            header.forEach(line -> lines.add(comment("", line)));
            if (!header.isEmpty()) {
                lines.add("");
            }
            int top = lines.size();
            Deque<Level> path = new ArrayDeque<>();
            for (int i = 0; i < old.size(); i++) {
                String line = old.get(i);
                String trimmed = line.strip();
                // Own comments and the blank lines written before them are rewritten below.
                if (trimmed.startsWith("#") || trimmed.isEmpty() && (lines.size() == top || commentFollows(old, i))) {
                    continue;
                }
                Matcher key = KEY.matcher(line);
                if (key.matches()) {
                    String indent = key.group(1);
                    while (!path.isEmpty() && path.peekLast().indent() >= indent.length()) {
                        path.removeLast();
                    }
                    path.addLast(new Level(indent.length(), unquote(key.group(2).strip())));
                    List<String> text = comments.get(String.join(".", path.stream().map(Level::key).toList()));
                    if (text != null) {
                        if (indent.isEmpty() && lines.size() > top) {
                            lines.add("");
                        }
                        text.forEach(part -> lines.add(comment(indent, part)));
                    }
                }
                lines.add(line);
            }
            if (!lines.equals(old)) {
                Files.write(file, lines);
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private static boolean commentFollows(List<String> lines, int index) {
        for (int i = index + 1; i < lines.size(); i++) {
            String trimmed = lines.get(i).strip();
            if (!trimmed.isEmpty()) {
                return trimmed.startsWith("#");
            }
        }
        return true;
    }

    private static String comment(String indent, String text) {
        return text.isEmpty() ? indent + "#" : indent + "# " + text;
    }

    private static String unquote(String key) {
        if (key.length() >= 2 && (key.startsWith("\"") || key.startsWith("'"))) {
            return key.substring(1, key.length() - 1);
        }
        return key;
    }
}
