/*
 * Writes scan issues as pretty-printed JSON, streaming each one to the file as it arrives and
 * counting errors and warnings along the way. Calls must follow one order: construct, write any
 * number of issues, set the file count, then close. close ends the issue array, adds a summary and
 * then renders report.html beside the JSON file from a template bundled on the classpath.
 */
package net.pellerex.gs.core;

import com.google.common.io.Files;

import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Collections;

import javax.json.Json;
import javax.json.stream.JsonGenerator;
import javax.json.stream.JsonGeneratorFactory;

import com.samskivert.mustache.Mustache;

final class Reporter implements Closeable {

    private JsonGenerator streamer;
    private volatile long filesNumber = 0;
    private volatile long errors;
    private volatile long warnings;
    private File jsonReport;
    private File htmlReport;
    private String begin;

    public Reporter(File file) throws IOException{
        JsonGeneratorFactory factory = Json.createGeneratorFactory(Collections
                .singletonMap(JsonGenerator.PRETTY_PRINTING, true));

        this.jsonReport = file;
        // The HTML report is always named report.html and sits in the same directory as the JSON
        // file, overwriting any earlier one.
        this.htmlReport = jsonReport.toPath().resolveSibling("report.html").toFile();

        // Opened without append, so an existing report is truncated; the begin time is ISO-8601
        // UTC.
        FileWriter fw = new FileWriter(file, StandardCharsets.UTF_8, false);

        begin = Instant.now().toString();
        streamer = factory.createGenerator(fw);
        streamer.writeStartObject().writeStartArray("issues");
    }

    void writeIssue(Issue issue){
        // Every level other than Error is counted as a warning.
        if (issue.getSeverity().getLevel().equals(Severity.Level.Error)){
            errors++;
        }else {
            warnings++;
        }

        streamer.write(issue.toJson().build());
    }

    void setFilesNumber(long filesNumber){
        this.filesNumber = filesNumber;
    }

    @Override
    public void close() {
        if (streamer != null){
            // The first writeEnd closes the issues array so the summary lands in the top-level
            // object; the second closes that object.
            streamer.writeEnd();

            writeSummary();

            streamer.writeEnd();
            streamer.flush();
            streamer.close();
        }

        // render the JSON report into the bundled HTML template
        InputStream stream = getClass().getResourceAsStream("report.html");
        if (stream != null) {
            try (Reader template = new InputStreamReader(stream, StandardCharsets.UTF_8);
                 Writer out = new FileWriter(htmlReport, StandardCharsets.UTF_8)) {
                // Read back only after the generator is closed, so the text is complete JSON.
                String content = Files.asCharSource(jsonReport, StandardCharsets.UTF_8).read();

                // HTML escaping is off so the JSON text goes into the template verbatim under the
                // key "report".
                Mustache.compiler().escapeHTML(false).compile(template)
                        .execute(Collections.singletonMap("report", content), out);
            } catch (IOException e) {
                // A failure here is only printed; the JSON report already written stays intact.
                e.printStackTrace();
            }
        }
    }

    private void writeSummary() {
        streamer.write("files", filesNumber)
                .write("errors", errors)
                .write("warnings", warnings)
                .write("begin", begin)
                .write("end", Instant.now().toString());
    }
}
