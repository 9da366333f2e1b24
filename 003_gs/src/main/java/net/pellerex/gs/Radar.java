/*
 * Runs one scan from the command line. It prints a banner, lets an environment variable change the
 * level of one severity, and reads the arguments. From those arguments it sets up logging and
 * builds a Guice injector. It then runs the Executor taken from that injector and prints
 * garbage-collection and heap figures once the run returns. The severity override and the logger
 * setup both happen before the injector exists, so everything built or run afterwards sees them.
 */
package net.pellerex.gs;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.FileAppender;

import com.google.inject.Guice;
import com.google.inject.Injector;

import java.io.File;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.nio.file.Path;
import java.text.DecimalFormat;

import net.pellerex.gs.core.Executor;
import net.pellerex.gs.core.Severity;

import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class Radar {

    public static void main(String[] args) {
        System.out.printf("Globalization Radar %s - by Sample Dev group\n\n", Constants.VERSION);

        redefineErrorCode();
        Radar instance = new Radar();
        Injector injector = instance.parseArgs(args);
        instance.execute(injector);
    }

    private Injector parseArgs(String[] args) {
        CommandLine cli = new CommandLine(args);

        // Logging is configured before the injector is created, so messages logged while the
        // module and executor are built already follow the chosen level and file.
        setLogger(cli.getLogFile(), cli.getLogLevel());

        Path projectDir = cli.getProjectDir().toPath();
        Path reportFile = cli.getDetailFile().toPath();
        Setting configuration = cli.getConfiguration();

        // The project directory, report file and settings reach the rest of the program only
        // through this injector.
        return Guice.createInjector(new BootstrapModule(projectDir, reportFile, configuration));
    }

    private void execute(Injector injector){
        Executor executor = injector.getInstance(Executor.class);
        executor.execute();

        printMemoryStats();
    }

    private void setLogger(File logFile, int level) {
        Level lv;
        // Levels 0 to 5 map from OFF up to TRACE; any other number, negatives included, falls to
        // ALL.
        switch (level) {
            case 0:
                lv = Level.OFF;
                break;
            case 1:
                lv = Level.ERROR;
                break;
            case 2:
                lv = Level.WARN;
                break;
            case 3:
                lv = Level.INFO;
                break;
            case 4:
                lv = Level.DEBUG;
                break;
            case 5:
                lv = Level.TRACE;
                break;
            default:
                lv = Level.ALL;
        }

        LoggerContext loggerContext = (LoggerContext)LoggerFactory.getILoggerFactory();
        // Only the "net.pellerex.gs" logger is changed, so loggers of other libraries keep their
        // own levels.
        Logger logger = loggerContext.getLogger("net.pellerex.gs");
        logger.setLevel(lv);

        if (logFile != null) {
            // Made absolute so the printed location does not depend on the working directory.
            logFile = logFile.getAbsoluteFile();
            System.out.println(String.format("--- LOG will be saved to '%s' ---", logFile));

            FileAppender<ILoggingEvent> fileAppender = new FileAppender<>();
            fileAppender.setContext(loggerContext);
            fileAppender.setName("FILE");
            fileAppender.setFile(logFile.toString());
            // With append off, each run overwrites the previous log file instead of adding to it.
            fileAppender.setAppend(false);

            PatternLayoutEncoder encoder = new PatternLayoutEncoder();
            encoder.setContext(loggerContext);
            encoder.setPattern("%r [thread-%X{tid}] %level %logger - %msg%n");
            // Logback components write nothing until started, so the encoder is started before the
            // appender gets it, and the appender is started before it is attached.
            encoder.start();
            fileAppender.setEncoder(encoder);
            fileAppender.start();

            logger.addAppender(fileAppender);
        }

        // Fills the %X{tid} slot of the file pattern; MDC values are per thread, so only events
        // from the calling thread carry this id.
        MDC.put("tid", String.valueOf(Thread.currentThread().getId()));
    }

    private static void redefineErrorCode() {
        // When set, the value must spell a Severity.Level constant exactly, because valueOf throws
        // IllegalArgumentException for any other name.
        String redundantKeyLevel = System.getenv("radar.2002");
        if (redundantKeyLevel != null){
            Severity.RedundantKey.setLevel(Severity.Level.valueOf(redundantKeyLevel));
        }
    }

    private static void printMemoryStats() {
        long totalGC = 0;
        long gcTime = 0;
        for (GarbageCollectorMXBean gc : ManagementFactory.getGarbageCollectorMXBeans())
        {
            // Both getters return -1 when a collector cannot report the figure, so negative values
            // are skipped rather than subtracted from the totals.
            long count = gc.getCollectionCount();
            if(count >= 0) totalGC += count;
            long time = gc.getCollectionTime();
            if (time > 0) gcTime += time;
        }

        StringBuilder sb = new StringBuilder();

        sb.append("\n---- gc statistics ----");
        sb.append("\n- total collections: " +totalGC);
        sb.append("\n- total collection time: " +formatTime(gcTime));

        Runtime runtime = Runtime.getRuntime();
        sb.append("\n- total memory: " + formatMemory(runtime.totalMemory()));
        sb.append("\n");

        System.out.println(sb.toString());
    }

    /**
     * The thresholds are powers of 1024, and values below 1 MiB get no unit suffix. For example,
     * 268435456 bytes gives "256M", 1536 bytes gives "1.5", and 3221225472 gives "3G".
     */
    private static String formatMemory(long bytes) {
        double dbytes = bytes;
        final DecimalFormat df = new DecimalFormat("#.##");

        if (dbytes < 1024)
            return df.format(bytes);
        if (dbytes < 1048576)
            return df.format(dbytes / 1024d);
        if (dbytes < 1073741824)
            return df.format(dbytes / 1024d / 1024d) + "M";
        if (dbytes < 1099511627776L)
            return df.format(dbytes / 1024d / 1024d / 1024d) + "G";
        return "Too big to show you";
    }

    /**
     * Whole seconds only, without zero padding; for example, 3725000 ms becomes 3725 s, then 62
     * min 5 s, then "1:2:5".
     */
    private static String formatTime(long millis) {
        long sec = millis / 1000;

        long min = sec / 60;
        sec = sec % 60;

        long hr = min / 60;
        min = min % 60;

        return hr + ":" + min + ":" + sec;
    }
}
