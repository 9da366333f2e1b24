package com.google.inject.internal.util;

import com.google.common.base.Stopwatch;

import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * A continuous stopwatch used to roughly time process startup.
 * Enable printing with {@code -Dguice_startup_diagnostics=true}.
 */
public final class ContinuousStopwatch {
	/**
	 * Read once when the class is initialised, so changing the property later has no effect.
	 */
	private static final boolean STARTUP_DIAGNOSTICS =
			Boolean.getBoolean("guice_startup_diagnostics");

	private final Logger logger = Logger.getLogger(ContinuousStopwatch.class.getName());
	private final Stopwatch stopwatch;

	public ContinuousStopwatch(Stopwatch stopwatch) {
		this.stopwatch = stopwatch;
		// Starts timing at construction, so the first reset measures from this point.
		reset();
	}

	/** Resets the stopwatch and returns the elapsed time using the last reset as the start. */
	public long reset() {
		// The elapsed time is read before resetting, because reset clears it. The stopwatch then
		// restarts at once, so the phases follow each other without gaps.
		long elapsedTime = stopwatch.elapsed(TimeUnit.MILLISECONDS);
		stopwatch.reset();
		stopwatch.start();
		return elapsedTime;
	}

	/** Resets the stopwatch, logging the phase. */
	public void resetAndLog(String phase) {
		long elapsedTime = reset();
		// Always logged at FINE. The stderr line is printed only when the diagnostics property is
		// set.
		logger.fine(phase + ": " + elapsedTime + "ms");
		if (STARTUP_DIAGNOSTICS) {
			System.err.println("GUICE_PHASE " + phase + ": " + elapsedTime + "ms");
		}
	}
}
