/*
 * Defines an extension point through which providers found by ServiceLoader add scope annotation
 * types and decide whether a scope may be inherited or placed on an abstract type. The static
 * helpers load every registered provider on each call. They combine the answers in opposite ways:
 * inheritance needs every provider to agree, while abstract types need only one.
 */
package com.google.inject.gee;

import com.google.inject.ScopeAnnotation;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

public interface ScopeAnnotationProvider {
    List<Class<? extends Annotation>> getScopeAnnotations();

    /**
     * By default abstract types are refused for this annotation; any single provider can permit
     * them.
     */
    default boolean allowsAbstractType(Class<? extends Annotation> scopeAnnotation) {
        return false;
    }

    default boolean inheritsScope(
            Class<?> destinationClass, Class<? extends Annotation> scopeAnnotation) {
        // By default inheritance is allowed, so a provider only has to override this method to
        // veto it.
        return true;
    }

    /**
     * Any one provider returning false vetoes inheritance. With no providers registered the answer
     * is true.
     */
    static boolean permitsInheritedScope(
            Class<?> destinationClass, Class<? extends Annotation> scopeAnnotation) {
        ServiceLoader<ScopeAnnotationProvider> services =
                ServiceLoader.load(ScopeAnnotationProvider.class);
        for (ScopeAnnotationProvider provider : services) {
            if (!provider.inheritsScope(destinationClass, scopeAnnotation)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Any one provider returning true permits it. With no providers registered the answer is
     * false.
     */
    static boolean permitsAbstractType(Class<? extends Annotation> scopeAnnotation) {
        ServiceLoader<ScopeAnnotationProvider> services =
                ServiceLoader.load(ScopeAnnotationProvider.class);
        for (ScopeAnnotationProvider provider : services) {
            if (provider.allowsAbstractType(scopeAnnotation)) {
                return true;
            }
        }
        return false;
    }

    /**
     * ScopeAnnotation always comes first, followed by each provider's types in loader order.
     * Duplicates are kept.
     */
    static List<Class<? extends Annotation>> getAllScopeAnnotations() {
        List<Class<? extends Annotation>> scopes = new ArrayList<>();
        scopes.add(ScopeAnnotation.class);
        ServiceLoader<ScopeAnnotationProvider> services = ServiceLoader.load(ScopeAnnotationProvider.class);
        for (ScopeAnnotationProvider provider : services) {
            scopes.addAll(provider.getScopeAnnotations());
        }
        return scopes;
    }
}
