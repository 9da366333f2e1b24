/*
 * Describes a scope opened for one injection argument. Within the scope, values are obtained
 * through obtain, which may call the unscoped resolution. close narrows AutoCloseable to throw no
 * checked exceptions.
 */
package com.google.inject.spi;

import com.google.inject.Key;

/**
 * A scope opened for a single injection argument and closed when the injection call that
 * opened it is closed.
 */
public interface InjectionArgumentScope extends AutoCloseable {
	/** Resolves a value, possibly throwing {@code E}. */
	@FunctionalInterface
	public interface Resolution<T, E extends Exception> {
		/**
		 * May throw the checked exception E, which obtain passes on unchanged.
		 */
		T get() throws E;
	}

	/**
	 * Obtains the value for {@code key} within this argument scope, with {@code unscoped}
	 * available to resolve it.
	 */
	<T, E extends Exception> T obtain(Key<?> key, Resolution<T, E> unscoped) throws E;

	/**
	 * Declares no checked exception, so callers closing these scopes only have to deal with
	 * runtime exceptions and errors.
	 */
	@Override
	void close();
}
