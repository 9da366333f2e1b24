/*
 * Stand-in for the Guice fork's SingleParameterInjector: resolves one parameter's value from its
 * source, directly or within an argument scope.
 */
package com.google.inject.internal;

import com.google.inject.Key;
import com.google.inject.spi.InjectionArgumentScope;

public final class SingleParameterInjector<T> {
    /** Where the parameter's value comes from. */
    @FunctionalInterface
    public interface Source<T> {
        T get(InternalContext context) throws InternalProvisionException;
    }

    private final Key<T> key;
    private final Source<? extends T> source;

    public SingleParameterInjector(Key<T> key, Source<? extends T> source) {
        this.key = key;
        this.source = source;
    }

    T inject(InternalContext context) throws InternalProvisionException {
        return source.get(context);
    }

    T inject(InternalContext context, InjectionArgumentScope scope) throws InternalProvisionException {
        return scope.obtain(key, () -> inject(context));
    }
}
