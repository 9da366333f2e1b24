// Compiles a "glob:" or "regex:" path entry into a regular expression over whole path strings.
package net.pellerex.gs.common;

import java.util.regex.Pattern;

public final class PathPattern {

    private PathPattern() {
    }

    /**
     * In a glob, "**" crosses folders, "*" and "?" stay within one name, "{a,b}" picks one of
     * its parts and "[...]" one character.
     */
    public static Pattern create(String entry) {
        // A "regex:" entry is compiled as written; the Executor applies it with matches(), so it
        // must cover the whole path string.
        if (entry.startsWith("regex:")) {
            return Pattern.compile(entry.substring("regex:".length()));
        }
        // An entry with neither prefix is read as a glob.
        String glob = entry.startsWith("glob:") ? entry.substring("glob:".length()) : entry;
        StringBuilder regex = new StringBuilder();
        // True between "{" and "}", where "," becomes alternation; groups do not nest, so
        // "{a,{b,c}}" closes at the first "}" and the second is kept as a literal brace.
        boolean inGroup = false;
        for (int i = 0; i < glob.length(); i++) {
            char ch = glob.charAt(i);
            switch (ch) {
                case '*' -> {
                    if (i + 1 < glob.length() && glob.charAt(i + 1) == '*') {
                        regex.append(".*");
                        i++;
                    } else {
                        regex.append("[^/]*");
                    }
                }
                case '?' -> regex.append("[^/]");
                case '{' -> {
                    regex.append("(?:");
                    inGroup = true;
                }
                case '}' -> {
                    regex.append(inGroup ? ")" : "\\}");
                    inGroup = false;
                }
                case ',' -> regex.append(inGroup ? "|" : ",");
                case '[' -> {
                    // A "[" with no later "]" stays literal; otherwise the set is copied up to
                    // that "]", a leading "!" turns into "^" so "[!ab]" becomes "[^ab]", and
                    // backslashes are doubled so they stay literal.
                    int end = glob.indexOf(']', i + 1);
                    if (end < 0) {
                        regex.append("\\[");
                    } else {
                        String set = glob.substring(i + 1, end).replace("\\", "\\\\");
                        regex.append('[').append(set.startsWith("!") ? "^" + set.substring(1) : set).append(']');
                        i = end;
                    }
                }
                // Regex metacharacters are escaped; "]" is among them because a set's own closing
                // bracket is consumed above, so any other "]" is literal.
                default -> regex.append("\\.^$|()+]".indexOf(ch) >= 0 ? "\\" + ch : String.valueOf(ch));
            }
        }
        return Pattern.compile(regex.toString());
    }
}
