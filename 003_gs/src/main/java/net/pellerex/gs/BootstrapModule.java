// Binds what one run of Radar scans, where it reports, and its settings.
package net.pellerex.gs;

import com.google.inject.AbstractModule;
import com.google.inject.name.Names;

import java.nio.file.Path;

/**
 * Binds the inputs of one run as instances, so every injection point receives the objects given to
 * the constructor.
 */
public class BootstrapModule extends AbstractModule {

    private final Path projectDir;
    private final Path reportFile;
    private final Setting configuration;

    public BootstrapModule(Path projectDir, Path reportFile, Setting configuration) {
        this.projectDir = projectDir;
        this.reportFile = reportFile;
        this.configuration = configuration;
    }

    @Override
    protected void configure() {
        // The two Path bindings differ only by their @Named names, so injection points must use
        // projectDir and reportFile exactly.
        bind(Path.class).annotatedWith(Names.named("projectDir")).toInstance(projectDir);
        bind(Path.class).annotatedWith(Names.named("reportFile")).toInstance(reportFile);
        bind(Setting.class).toInstance(configuration);
    }
}
