// One finding of a scan, as it is written to report.json.
package net.pellerex.gs.core;

import javax.json.Json;
import javax.json.JsonObjectBuilder;

public final class Issue {

    private final String message;
    private final Severity severity;
    private final Position position;
    private final String file;

    /**
     * The values are copied at build time, so later builder calls do not change this issue.
     */
    private Issue(Builder builder) {
        this.message = builder.message;
        this.severity = builder.severity;
        this.position = builder.position;
        this.file = builder.file;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Severity getSeverity() {
        return severity;
    }

    /**
     * Severity must have been set, since its code and level are read here; the builder leaves it
     * null. Position.Default writes 0 for line and columns, which is how whole-file issues show in
     * the report.
     */
    public JsonObjectBuilder toJson() {
        return Json.createObjectBuilder()
                .add("code", severity.getCode())
                .add("level", severity.getLevel().name())
                .add("file", file)
                .add("line", position.startLine())
                .add("column", position.startColumn())
                .add("endLine", position.endLine())
                .add("endColumn", position.endColumn())
                .add("message", message);
    }

    public static final class Builder {
        /**
         * An issue built with nothing set has an empty message, the whole-file position and an
         * empty file name.
         */
        private String message = "";
        private Severity severity;
        private Position position = Position.Default;
        private String file = "";

        /**
         * Sets the text written under "message".
         */
        public Builder context(String message) {
            this.message = message;
            return this;
        }

        public Builder severity(Severity severity) {
            this.severity = severity;
            return this;
        }

        public Builder position(Position position) {
            this.position = position;
            return this;
        }

        public Builder file(String file) {
            this.file = file;
            return this;
        }

        /**
         * Each call makes a new Issue from the current values, so one builder can yield several
         * issues.
         */
        public Issue build() {
            return new Issue(this);
        }
    }
}
