// Radar started as a user starts it, in its own JVM: the scan, the logging options and the usage errors.
package net.pellerex.gs;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RadarTest {

    /**
     * JUnit gives each test a fresh empty folder.
     */
    @TempDir
    Path dir;

    /**
     * The exit code and the child's combined output.
     */
    record Run(int code, String output) {
    }

    /**
     * Every test starts from a project where de lacks "b" and adds "x" while metadata lists both
     * languages, so a default scan yields two errors: a missing key (2001) and a redundant one
     * (2002).
     */
    @BeforeEach
    void project() throws IOException {
        Files.createDirectories(dir.resolve("p/web/i18n"));
        Files.writeString(dir.resolve("p/web/metadata.json"),
                "{\"vendor\": \"citrix\", \"categories\": [\"WEB_SERVICES\"], \"i18nLanguages\": [\"en-US\", \"de\"]}");
        Files.writeString(dir.resolve("p/web/i18n/m_en-US.json"), "{\n  \"a\": \"One\",\n  \"b\": \"Two\"\n}\n");
        Files.writeString(dir.resolve("p/web/i18n/m_de.json"), "{\n  \"a\": \"Eins\",\n  \"x\": \"Extra\"\n}\n");
    }

    /**
     * Starts Radar's main class in a new JVM with this JVM's java binary and classpath; the given
     * entries are added to the inherited environment.
     */
    Run radar(Map<String, String> environment, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), Radar.class.getName()));
        command.addAll(List.of(args));
        // Standard error is merged into standard output, so Run.output holds both.
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        builder.environment().putAll(environment);
        Process process = builder.start();
        // All output is read before waitFor, so the child cannot stall on a full pipe while the
        // test waits for it.
        String output = new String(process.getInputStream().readAllBytes());
        return new Run(process.waitFor(), output);
    }

    JsonObject read(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file)) {
            return Json.createReader(reader).readObject();
        }
    }

    @Test
    void scansAProjectIntoJsonAndHtmlReports() throws Exception {
        // "-p" names the project folder and "-d" the JSON report; report.html is then read from
        // the same folder.
        Run run = radar(Map.of(), "-p", dir.resolve("p").toString(), "-d", dir.resolve("out.json").toString());

        JsonObject report = read(dir.resolve("out.json"));
        String html = Files.readString(dir.resolve("report.html"));
        assertAll(
                () -> assertEquals(0, run.code(), run.output()),
                () -> assertTrue(run.output().contains("- total memory: "), run.output()),
                () -> assertEquals(3, report.getInt("files")),
                () -> assertEquals(2, report.getInt("errors")),
                () -> assertEquals(0, report.getInt("warnings")),
                () -> assertTrue(report.containsKey("begin") && report.containsKey("end")),
                () -> assertEquals(2001, report.getJsonArray("issues").getJsonObject(1).getInt("code")),
                () -> assertEquals("web/i18n/m_en-US.json", report.getJsonArray("issues").getJsonObject(1).getString("file")),
                () -> assertEquals(3, report.getJsonArray("issues").getJsonObject(1).getInt("line")),
                () -> assertTrue(html.contains("The key=[b] is missed for [de] language") && !html.contains("{{report}}")));
    }

    @Test
    void logLevelAndFileAndTheRedundantKeyOverride() throws Exception {
        Path log = dir.resolve("radar.log");
        // The environment variable radar.2002 lowers code 2002 to Warning; "-l" sends the log to a
        // file and "-v 3" lets INFO lines through.
        Run info = radar(Map.of("radar.2002", "Warning"), "-p", dir.resolve("p").toString(),
                "-d", dir.resolve("report.json").toString(), "-l", log.toString(), "-v", "3");

        JsonObject report = read(dir.resolve("report.json"));
        // The redundant "x" is the first issue in the report.
        JsonObject redundant = report.getJsonArray("issues").getJsonObject(0);
        assertAll(
                () -> assertEquals(0, info.code(), info.output()),
                () -> assertTrue(Files.readString(log).contains("INFO net.pellerex.gs.core.ResourceScanner - load file: ")),
                () -> assertEquals(2002, redundant.getInt("code")),
                () -> assertEquals("Warning", redundant.getString("level")),
                () -> assertEquals(1, report.getInt("warnings")));

        // The second run writes the same log with "-v 1"; since that log then has no INFO line,
        // the file must be rewritten rather than appended and INFO filtered out.
        Run errors = radar(Map.of(), "-p", dir.resolve("p").toString(), "-d", dir.resolve("report.json").toString(),
                "-l", log.toString(), "-v", "1");
        assertEquals(0, errors.code(), errors.output());
        assertFalse(Files.readString(log).contains("INFO"));
    }

    @Test
    void missingProjectFolderOrUnknownOptionStopsWithTheUsage() throws Exception {
        // Both failures must exit with code 2 and print the reason, the first also the usage text.
        Run missing = radar(Map.of(), "-p", dir.resolve("nowhere").toString());
        Run unknown = radar(Map.of(), "-p", dir.resolve("p").toString(), "--deep", "yes");

        assertAll(
                () -> assertEquals(2, missing.code()),
                () -> assertTrue(missing.output().contains("project folder is missing") && missing.output().contains("Usage: radar -p")),
                () -> assertEquals(2, unknown.code()),
                () -> assertTrue(unknown.output().contains("unknown option: --deep")));
        // Neither failed run may leave a report.json in the temp folder.
        assertFalse(Files.exists(dir.resolve("report.json")));
    }
}
