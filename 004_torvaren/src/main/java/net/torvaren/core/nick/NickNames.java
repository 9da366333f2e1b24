/*
 * Nick name rules: the Minecraft name format, nick.yml's blocked words, and the generator of names
 * such as SilentFox42.
 */
package net.torvaren.core.nick;

import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Static helpers only; the constructor throws, so the class is never instantiated.
 */
public final class NickNames {

    private static final List<String> ADJECTIVES = List.of("Silent", "Swift", "Brave", "Lucky", "Clever",
            "Quiet", "Happy", "Wild", "Frosty", "Shady", "Sunny", "Rapid", "Calm", "Bold");
    private static final List<String> NOUNS = List.of("Fox", "Wolf", "Owl", "Bear", "Hawk", "Otter", "Lynx",
            "Raven", "Tiger", "Panda", "Falcon", "Badger", "Crow", "Eagle");

    private NickNames() {
        throw new AssertionError();
    }

    public static boolean validFormat(String name) {
        // A null name fails, and so does any name outside 3 to 16 letters, digits or underscores:
        // "ab" fails on length and "ab-c" fails on the dash.
        return name != null && name.matches("[A-Za-z0-9_]{3,16}");
    }

    public static boolean blocked(String name, List<String> words) {
        String lower = name.toLowerCase(Locale.ROOT);
        // The match is a case-insensitive substring test, so the word "fox" blocks "xFoxx". Blank
        // words are skipped, so an empty entry blocks nothing. The name must not be null.
        return words.stream().anyMatch(word -> !word.isBlank() && lower.contains(word.toLowerCase(Locale.ROOT)));
    }

    public static String generate(Random random) {
        // The result is an adjective, a noun and a number from 0 to 99, such as "Swift" + "Owl" +
        // 7 = "SwiftOwl7". The lengths run from 8 ("CalmFox0") to 14, so every result passes
        // validFormat.
        return ADJECTIVES.get(random.nextInt(ADJECTIVES.size())) + NOUNS.get(random.nextInt(NOUNS.size()))
                + random.nextInt(100);
    }
}
