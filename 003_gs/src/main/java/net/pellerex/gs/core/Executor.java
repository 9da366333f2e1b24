// Walks the project, groups its JSON resource files and runs one scanner per group into the reports.
package net.pellerex.gs.core;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.ibm.icu.util.ULocale;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.pellerex.gs.Setting;
import net.pellerex.gs.common.Locales;
import net.pellerex.gs.common.Pair;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Executor {

    private static final Logger LOGGER = LoggerFactory.getLogger(Executor.class);
    /** "<base>_<tag>.json", the tag a language with an optional script and region: de, en_US, zh-Hans-CN. */
    private static final Pattern RESOURCE =
            Pattern.compile("(.+)_([a-z]{2,3}(?:[-_][A-Z][a-z]{3})?(?:[-_](?:[A-Z]{2}|\\d{3}))?)\\.json");

    private final Path projectDir;
    private final Path reportFile;
    private final Setting setting;

    @Inject
    public Executor(@Named("projectDir") Path projectDir, @Named("reportFile") Path reportFile, Setting setting) {
        // Kept absolute and normalized so that relativize here and in Context gives
        // project-relative names such as "web/i18n/m".
        this.projectDir = projectDir.toAbsolutePath().normalize();
        this.reportFile = reportFile;
        this.setting = setting;
    }

    public void execute() {
        // first holds the folder patterns, checked before a folder is entered, and second the file
        // patterns, checked for each file.
        Pair<List<Pattern>, List<Pattern>> skip = setting.getSkipPaths(projectDir.toFile());
        // Keyed by the project-relative base path, then by locale; the TreeMaps fix scan order by
        // name, and a second file with the same base and an equal locale, such as m_en_US beside
        // m_en-US, replaces the first.
        Map<String, Map<ULocale, Path>> groups = new TreeMap<>();
        // A one-element array so the anonymous visitor can increment it; it counts every file that
        // is not skipped, resource or not.
        long[] files = {0};
        try (Reporter reporter = new Reporter(reportFile.toFile())) {
            Files.walkFileTree(projectDir, new SimpleFileVisitor<>() {
                @Override
                public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
                    // A matching folder prunes its whole subtree, so files below it are neither
                    // counted nor grouped.
                    return matches(skip.first, dir) ? FileVisitResult.SKIP_SUBTREE : FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                    if (!matches(skip.second, file)) {
                        files[0]++;
                        Matcher matcher = RESOURCE.matcher(file.getFileName().toString());
                        if (matcher.matches()) {
                            // Group 1 takes as much as it can, so m_en-US.json gives base "m" and
                            // tag "en-US", and m_en_US.json still gives "m" and "en_US" because
                            // "US" alone is not a valid tag.
                            String group = projectDir.relativize(file.resolveSibling(matcher.group(1))).toString().replace('\\', '/');
                            groups.computeIfAbsent(group, g -> new TreeMap<>()).put(Locales.getLocale(matcher.group(2)), file);
                        }
                    }
                    return FileVisitResult.CONTINUE;
                }
            });
            // Issues go to the reporter as each scanner saves them.
            Context context = new Context(projectDir, reporter::writeIssue);
            groups.forEach((group, resources) -> {
                try {
                    // A RuntimeException from one group is logged and the remaining groups still
                    // run, so one bad group does not stop the report.
                    new JsonResourceScanner(group, resources).execute(context);
                } catch (RuntimeException ex) {
                    LOGGER.error("scanning " + group + " failed", ex);
                }
            });
            // Set after every scan, while the reporter is still open.
            reporter.setFilesNumber(files[0]);
        } catch (IOException ex) {
            // Failures of the walk or the reporter surface unchecked.
            throw new UncheckedIOException(ex);
        }
        // The printed HTML path is always report.html beside the JSON report, whatever the JSON
        // file is called; RadarTest reads it there after writing out.json.
        System.out.printf("--- REPORT saved to '%s' and '%s' ---%n", reportFile.toAbsolutePath(),
                reportFile.toAbsolutePath().resolveSibling("report.html"));
    }

    private static boolean matches(List<Pattern> patterns, Path path) {
        String name = path.toString();
        // Each pattern is tried on the path as the platform writes it and again with "/"
        // separators, so entries written with "/" also match on Windows; the walked paths begin
        // with the absolute project folder.
        return patterns.stream().anyMatch(p -> p.matcher(name).matches() || p.matcher(name.replace('\\', '/')).matches());
    }
}
