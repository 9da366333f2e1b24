/*
 * Checks ContinuousStopwatch with a fake Ticker whose time the test advances by hand. Each reset
 * returns the milliseconds since the previous reset, and resetAndLog also writes a "GUICE_PHASE"
 * line to standard error, which the test captures by swapping System.err.
 */
package com.google.inject.internal.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.common.base.Stopwatch;
import com.google.common.base.Ticker;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Surefire runs this module with -Dguice_startup_diagnostics=true. */
class ContinuousStopwatchTest {
    private long nanos;
    private final Ticker ticker = new Ticker() {
        @Override
        public long read() {
            return nanos;
        }
    };

    @Test
    void eachResetMeasuresFromThePreviousOneAndLogsToStderr() {
        ContinuousStopwatch stopwatch = new ContinuousStopwatch(Stopwatch.createUnstarted(ticker));
        nanos += TimeUnit.MILLISECONDS.toNanos(7);
        // 7 is expected although the wrapped Stopwatch was created unstarted, so time counts from
        // construction.
        assertEquals(7, stopwatch.reset());
        nanos += TimeUnit.MILLISECONDS.toNanos(5);
        PrintStream previous = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        System.setErr(new PrintStream(err, true));
        try {
            stopwatch.resetAndLog("Module execution");
        } finally {
            // Restored in finally so that a failing log call cannot leave later tests writing into
            // the buffer.
            System.setErr(previous);
        }
        assertEquals("GUICE_PHASE Module execution: 5ms", err.toString().strip());
        // No time has passed since the logged reset, so the next one measures 0.
        assertEquals(0, stopwatch.reset());
    }
}
