/*
 * Wraps a scoped provider, identified by a provider type.
 */
package com.google.inject.gee;

import com.google.inject.Provider;

public interface ProviderAdapter {
    Class<?> providerType();
    <T> Provider<T> adapt(Provider<T> scopedProvider);
}
