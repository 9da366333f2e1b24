// Reads Radar's options; a missing project folder or an unknown option prints the usage and exits.
package net.pellerex.gs;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

public class CommandLine {

    /**
     * Printed on its own for help, and after the error message when an option is wrong.
     */
    static final String USAGE = "Usage: radar -p <project folder> [-d <detail report file, default report.json>]"
            + " [-l <log file>] [-v <log level 0-5, default 3>] [-s <skip entry: glob or regex:...>]...";

    private File projectDir;
    /**
     * Relative to the working directory unless a -d value overrides it.
     */
    private File detailFile = new File("report.json");
    private File logFile;
    private int logLevel = 3;
    private final Set<String> skips = new LinkedHashSet<>();

    public CommandLine(String[] args) {
        try {
            for (int i = 0; i < args.length; i++) {
                String option = args[i];
                // Help prints and exits with 0 wherever it stands in place of an option name,
                // before any later option is checked.
                if (option.equals("-h") || option.equals("--help")) {
                    System.out.println(USAGE);
                    System.exit(0);
                }
                // Advances i to the option's value; a trailing option such as ["-p"] makes i equal
                // the length and is reported as missing its value.
                if (++i == args.length) {
                    throw new IllegalArgumentException("unknown option or missing value: " + option);
                }
                switch (option) {
                    case "-p", "--project" -> projectDir = new File(args[i]).getAbsoluteFile();
                    case "-d", "--detail" -> detailFile = new File(args[i]);
                    case "-l", "--log" -> logFile = new File(args[i]);
                    // A non-number throws NumberFormatException, a kind of
                    // IllegalArgumentException, so it also ends in the usage and exit code 2; the
                    // range 0 to 5 is not checked here.
                    case "-v", "--level" -> logLevel = Integer.parseInt(args[i]);
                    // The set drops a repeated skip entry and keeps the first-seen order.
                    case "-s", "--skip" -> skips.add(args[i]);
                    default -> throw new IllegalArgumentException("unknown option: " + option);
                }
            }
            // Checked after all the options, so -p may appear anywhere; a repeated -p keeps the
            // last value.
            if (projectDir == null || !projectDir.isDirectory()) {
                throw new IllegalArgumentException("project folder is missing: " + (projectDir == null ? "-p" : projectDir));
            }
        } catch (IllegalArgumentException ex) {
            System.err.println(ex.getMessage());
            System.err.println(USAGE);
            // Every option error exits with 2, unlike help, which exits with 0.
            System.exit(2);
        }
    }

    public File getProjectDir() {
        return projectDir;
    }

    public File getDetailFile() {
        return detailFile;
    }

    public File getLogFile() {
        return logFile;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public Setting getConfiguration() {
        // Builds a new Setting on each call that holds only the skip entries.
        Setting setting = new Setting();
        setting.setSkip(skips);
        return setting;
    }
}
