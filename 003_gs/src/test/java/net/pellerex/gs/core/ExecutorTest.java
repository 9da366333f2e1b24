// The resource checks, metadata.json rules and skip entries, run through BootstrapModule and Executor.
package net.pellerex.gs.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.inject.Guice;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import javax.json.Json;
import javax.json.JsonObject;

import net.pellerex.gs.BootstrapModule;
import net.pellerex.gs.Setting;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExecutorTest {

    @TempDir
    Path dir;

    /**
     * The report of the last scan, kept so a test can also check totals such as "files".
     */
    private JsonObject report;

    /** One key a line, so the n-th pair lies on line n + 1. */
    static String json(String... pairs) {
        StringBuilder text = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            text.append(i == 0 ? "\n" : ",\n").append("  \"").append(pairs[i]).append("\": \"").append(pairs[i + 1]).append('"');
        }
        return text.append("\n}\n").toString();
    }

    static String metadata(String... languages) {
        // Vendor citrix and category WEB_SERVICES are the values a folder carries for its files to
        // be checked in these tests.
        return "{\"vendor\": \"citrix\", \"categories\": [\"WEB_SERVICES\"], \"i18nLanguages\": [\"" + String.join("\", \"", languages) + "\"]}";
    }

    void write(String path, String text) throws IOException {
        write(path, text.getBytes(StandardCharsets.UTF_8));
    }

    void write(String path, byte[] bytes) throws IOException {
        // Every file lands under dir/p, the project folder that scan passes to the module.
        Path file = dir.resolve("p").resolve(path);
        Files.createDirectories(file.getParent());
        Files.write(file, bytes);
    }

    /** The issues of one scan as "code file:line", sorted. */
    List<String> scan(String... skips) throws IOException {
        // Builds Executor through Guice with BootstrapModule as the program does, with project
        // dir/p and report dir/report.json, then reads the issues back.
        Setting setting = new Setting();
        setting.setSkip(Set.of(skips));
        Path reportFile = dir.resolve("report.json");
        Guice.createInjector(new BootstrapModule(dir.resolve("p"), reportFile, setting)).getInstance(Executor.class).execute();
        try (Reader reader = Files.newBufferedReader(reportFile)) {
            report = Json.createReader(reader).readObject();
        }
        // Sorting makes the expected lists independent of the order the reporter writes issues in.
        return report.getJsonArray("issues").getValuesAs(JsonObject.class).stream()
                .map(issue -> issue.getInt("code") + " " + issue.getString("file") + ":" + issue.getInt("line"))
                .sorted().toList();
    }

    @Test
    void localizedFilesAndKeysAgainstMetadataAndEnglish() throws IOException {
        write("web/metadata.json", metadata("en-US", "de", "fr", "ja"));
        write("web/i18n/m_en-US.json", json("a", "One", "b", "Two", "c", "Three"));
        write("web/i18n/m_de.json", json("a", "Eins", "b", "Zwei", "x", "Extra"));
        write("web/i18n/m_fr.json", json("a", "Un", "b", "Deux", "c", "Trois"));
        write("web/i18n/m_es.json", json("a", "Uno", "b", "Dos", "c", "Tres"));

        assertEquals(List.of(
                "2001 web/i18n/m_en-US.json:4",
                "2002 web/i18n/m_de.json:4",
                "2006 web/metadata.json:0",
                "2007 web/metadata.json:0"), scan());
    }

    @Test
    void syntaxEncodingAndDuplicatedKeys() throws IOException {
        // en_US with an underscore is accepted both in metadata and in a file name.
        write("web/metadata.json", metadata("en_US", "de", "fr", "it"));
        write("web/i18n/m_en_US.json", json("a", "One", "b", "Two"));
        write("web/i18n/m_de.json", "{\n  \"a\": \"Eins\",\n  \"a\": \"Uno\",\n  \"b\": \"Zwöi\"\n}\n");
        write("web/i18n/m_fr.json", "{\n  \"a\": \"Un\",\n  \"b\": 'Deux'\n}\n");
        write("web/i18n/m_it.json", "{\n  \"a\": \"Città\",\n  \"b\": \"Due\"\n}\n".getBytes(StandardCharsets.ISO_8859_1));

        // A file that cannot be parsed is checked as the en-US items, so it also shows as untranslated.
        assertEquals(List.of(
                "2000 web/i18n/m_de.json:2",
                "2010 web/i18n/m_it.json:0",
                "2015 web/i18n/m_fr.json:3",
                "2016 web/i18n/m_en_US.json:0"), scan());
    }

    @Test
    void untranslatedFilesAndPlaceholdersCountedByName() throws IOException {
        write("web/metadata.json", metadata("en-US", "de", "fr"));
        String[] english = {"hi", "Hello {name}", "n", "{count, plural, one {# file} other {# files}}", "twice", "{0} and {0}"};
        write("web/i18n/m_en-US.json", json(english));
        write("web/i18n/m_de.json", json("hi", "Hallo {name}", "n", "{count, plural, one {# Datei} other {# Dateien}}",
                "twice", "{0} und {1}"));
        write("web/i18n/m_fr.json", json(english));

        assertEquals(List.of("2008 web/i18n/m_de.json:4", "2016 web/i18n/m_fr.json:0"), scan());
    }

    @Test
    void metadataDecidesWhichFoldersAreChecked() throws IOException {
        // Only nocategory is reported: "acme" as vendor, "DESKTOP" as category, English-only
        // metadata and no metadata each leave a folder unchecked, while a missing categories entry
        // does not, and "Citrix" passes though metadata() writes "citrix".
        String[] folders = {"vendor", "category", "nocategory", "english", "nometa"};
        for (String folder : folders) {
            write(folder + "/i18n/m_en-US.json", json("a", "One", "b", "Two"));
            write(folder + "/i18n/m_de.json", json("a", "Eins"));
        }
        write("vendor/metadata.json", metadata("en-US", "de").replace("citrix", "acme"));
        write("category/metadata.json", metadata("en-US", "de").replace("WEB_SERVICES", "DESKTOP"));
        write("nocategory/metadata.json", "{\"vendor\": \"Citrix\", \"i18nLanguages\": [\"en-US\", \"de\"]}");
        write("english/metadata.json", metadata("en-US"));

        assertEquals(List.of("2001 nocategory/i18n/m_en-US.json:3"), scan());
    }

    @Test
    void defaultGlobAndRegexSkipEntries() throws IOException {
        // Each folder has de missing "b" and an unlisted es file.
        for (String folder : new String[] {"web", "node_modules/lib", "web/legacy", "old"}) {
            write(folder + "/metadata.json", metadata("en-US", "de"));
            write(folder + "/i18n/m_en-US.json", json("a", "One", "b", "Two"));
            write(folder + "/i18n/m_de.json", json("a", "Eins"));
            write(folder + "/i18n/m_es.json", json("a", "Uno", "b", "Dos"));
        }

        assertEquals(List.of("2001 web/i18n/m_en-US.json:3", "2006 old/metadata.json:0"),
                scan("web/legacy/", "**/*_es.json", "regex:old/.*_de\\.json"));
        // Five counted files: web's metadata, en-US and de, plus old's metadata and en-US.
        assertEquals(5, report.getInt("files"));
    }
}
