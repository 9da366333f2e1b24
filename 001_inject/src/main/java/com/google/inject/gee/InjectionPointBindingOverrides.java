/*
 * Maps an injection point's dependency to the key to use for it.
 */
package com.google.inject.gee;

import com.google.inject.Key;
import com.google.inject.spi.Dependency;

public interface InjectionPointBindingOverrides {
    Key<?> key(Dependency<?> dependency);
}
