/*
 * Stand-in for the Guice fork's ConstructionProxy, which Guice 7 has in another form: it creates
 * instances through a constructor, optionally with some method interceptors replaced.
 */
package com.google.inject.internal;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.aopalliance.intercept.MethodInterceptor;

public interface ConstructionProxy<T> {
    Constructor<T> getConstructor();

    T newInstance(Object... arguments) throws InvocationTargetException;

    /** Creates the instance with each registered method interceptor swapped for its replacement. */
    T newInstance(Map<MethodInterceptor, MethodInterceptor> replacements, Object... arguments)
            throws InvocationTargetException;
}
