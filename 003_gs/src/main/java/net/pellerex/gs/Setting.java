/*
 * Holds the scan settings, mainly the paths to skip. setSkip normalises each entry into a string
 * prefixed with "regex:" or "glob:". getSkipPaths adds built-in exclusions, anchors each entry at
 * the project root and compiles it through PathPattern. It returns two lists: patterns that match
 * skipped folders, and patterns that match skipped files, which include everything under those
 * folders.
 */
package net.pellerex.gs;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

import net.pellerex.gs.common.Pair;
import net.pellerex.gs.common.PathPattern;
import net.pellerex.gs.common.SystemUtils;

public final class Setting {

    /**
     * Being a sorted set, it drops duplicates, so entries added again on a later getSkipPaths call
     * appear only once.
     */
    private TreeSet<String> skip = Sets.newTreeSet();

    private boolean incremental = false;

    /**
     * A null set is ignored and blank entries are dropped; any entry without a "regex:" or "glob:"
     * prefix is stored as a glob.
     */
    public void setSkip(Set<String> skips){
        if (skips != null){
            for (String path : skips){
                if (Strings.isNullOrEmpty(path.trim())){
                    continue;
                }
                if (path.startsWith("regex:") || path.startsWith("glob:")){
                    skip.add(path);
                }else {
                    skip.add("glob:" + path);
                }
            }
        }
    }

    public Pair<List<Pattern>, List<Pattern>> getSkipPaths(File rootDir) {
        String dir = rootDir.getAbsolutePath();
        List<Pattern> folders = Lists.newLinkedList();
        List<Pattern> files = Lists.newLinkedList();

        // The defaults are added to the field itself, so they stay part of the settings, and
        // toString shows them after the first call.
        if (skip != null){
            skip.add("glob:**/.git/");
            skip.add("glob:**/node_modules/");
            skip.add("glob:**/3rdparty/");
            skip.add("glob:**/thirdparty/");
            skip.add("glob:**/*.spec.ts");
            skip.add("glob:**/*.d.ts");
            skip.add("glob:**/*.min.js");
            skip.add("glob:**/*.bundle.js");
            skip.add("glob:**/*_bundle.js");
            skip.add("glob:**/*-bundle.js");

            for (String path : skip) {
                boolean isFolder = false;

                // Every stored entry carries a prefix, so offset is the colon that ends "regex" or
                // "glob".
                int offset = path.indexOf(':');

                int last = path.length();

                char ch = path.charAt(path.length() - 1);
                // A trailing separator marks a folder and is cut from the tail.
                if (ch == '/' || ch == '\\') {
                    last--;
                    isFolder = true;
                }

                String prefix = path.substring(0, offset + 1);

                if (prefix.equalsIgnoreCase("regex:") && isFolder && SystemUtils.IS_OS_WINDOWS) {
                    // On Windows a regex folder ends in an escaped backslash, two characters, so
                    // the second one is cut as well.
                    last--;
                }

                String tail = path.substring(offset + 1, last);

                if (prefix.equalsIgnoreCase("glob:")){
                    String glob = tail.replace('\\', '/');

                    if (!tail.startsWith("**")){
                        glob = dir.replace('\\', '/')+ '/'+ glob;
                    }

                    Pattern pattern = PathPattern.create(prefix + glob);
                    // A folder yields two patterns: the exact folder for the folder list, and a
                    // second one matching every path below it for the file list.
                    if (isFolder) {
                        folders.add(pattern);
                        pattern = PathPattern.create(prefix + glob + "/**");
                    }

                    files.add(pattern);

                }else if (SystemUtils.IS_OS_WINDOWS) {
                    // backslashes of the Windows path are escaped for the regex
                    Pattern pattern = PathPattern.create(prefix + dir.replace("\\", "\\\\") + File.separator + File.separator + tail);
                    if (isFolder) {
                        folders.add(pattern);
                        // The added regex matches a backslash followed by anything, which covers
                        // every path inside the folder.
                        pattern = PathPattern.create(prefix + dir.replace("\\", "\\\\") + File.separator + File.separator + tail + "\\\\.*");
                    }

                    files.add(pattern);
                } else {
                    Pattern pattern = PathPattern.create(prefix + dir + File.separator + tail);
                    if (isFolder) {
                        folders.add(pattern);
                        pattern = PathPattern.create(prefix + dir + File.separator + tail + "/.*");
                    }

                    files.add(pattern);
                }
            }
        }

        return Pair.of(folders, files);
    }

    public void setIncremental(boolean incremental) {
        this.incremental = incremental;
    }

    @Override
    @Nonnull
    public String toString() {
        return "Configuration{" +
               "skip=" + skip +
               '}';
    }
}
