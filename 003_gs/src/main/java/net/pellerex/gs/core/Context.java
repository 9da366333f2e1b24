// What a scanner sees of the run: the project folder and where its issues go.
package net.pellerex.gs.core;

import java.nio.file.Path;
import java.util.function.Consumer;

public class Context {

    private final Path projectDir;
    private final Consumer<Issue> issues;

    public Context(Path projectDir, Consumer<Issue> issues) {
        this.projectDir = projectDir;
        this.issues = issues;
    }

    public Path getProjectDir() {
        return projectDir;
    }

    /** The path relative to the project folder, with "/" separators. */
    public String relativePath(Path path) {
        return projectDir.relativize(path.toAbsolutePath()).toString().replace('\\', '/');
    }

    public void saveIssue(Issue issue) {
        issues.accept(issue);
    }
}
