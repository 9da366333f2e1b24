/*
 * Defines an extension point through which providers found by ServiceLoader can add binding
 * annotation types, rewrite or combine the binding annotations at an injection point into a key,
 * replace the fallback key, or allow null injection. Each instance method has a default that
 * leaves behaviour unchanged. keyAtInjectionPoint delegates to bindingAtInjectionPoint, and
 * bindingAtInjectionPoint delegates to combineInjectionPointBindings, so an implementation can
 * override at whichever level it needs. The static helpers load every registered provider on each
 * call and merge their answers.
 */
package com.google.inject.gee;

import com.google.inject.BindingAnnotation;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.google.inject.spi.Dependency;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

public interface BindingAnnotationProvider {
    /**
     * Extra annotation types to be treated as binding annotations; getAllBindingAnnotations
     * appends them after BindingAnnotation itself.
     */
    List<Class<? extends Annotation>> getBindingAnnotations();
    /**
     * The default keeps the annotation as found at the injection point.
     */
    default Annotation atInjectionPoint(Annotation bindingAnnotation, AnnotatedElement injectionPoint) {
        return bindingAnnotation;
    }

    /**
     * Combines bindings at a particular injection point into a single binding, or null if they are not able to be
     * combined.
     *
     * @param requestedType The type being injected
     * @param injectionPoint The injection point that might refer to multiple annotations
     * @param bindingAnnotations The binding annotations at that injection point
     * @return The combined annotation or {@code null}
     */
    default Annotation combineInjectionPointBindings(
            TypeLiteral<?> requestedType,
            AnnotatedElement injectionPoint,
            List<Annotation> bindingAnnotations) {
        // A null result means the annotations could not be combined, so keyAtInjectionPoint
        // returns no key.
        return null;
    }

    /**
     * Merges bindings at a particular injection point into a single binding, or null if they are not able to be
     * combined.
     *
     * @param ownerType The type where this injection point is defined
     * @param requestedType The type being injected
     * @param injectionPoint The injection point that might refer to multiple annotations
     * @param bindingAnnotations The binding annotations at that injection point
     * @return The combined annotation or {@code null}
     */
    default Annotation bindingAtInjectionPoint(
            TypeLiteral<?> ownerType,
            TypeLiteral<?> requestedType,
            AnnotatedElement injectionPoint,
            List<Annotation> bindingAnnotations) {
        // Combining is attempted only for two or more annotations. With zero or one annotation
        // this returns null, and so does keyAtInjectionPoint.
        if (bindingAnnotations.size() > 1) {
            return combineInjectionPointBindings(requestedType, injectionPoint, bindingAnnotations);
        }
        return null;
    }

    /**
     * Combines bindings at a particular injection point into a single binding, or null if they are not able to be
     * combined.
     *
     * @param ownerType The type where this injection point is defined
     * @param requestedType The type being injected
     * @param injectionPoint The injection point that might refer to multiple annotations
     * @param bindingAnnotations The binding annotations at that injection point
     * @return The combined binding key or {@code null}
     */
    default Key<?> keyAtInjectionPoint(
            TypeLiteral<?> ownerType,
            TypeLiteral<?> requestedType,
            AnnotatedElement injectionPoint,
            List<Annotation> bindingAnnotations) {
        Annotation annotation =
                bindingAtInjectionPoint(ownerType, requestedType, injectionPoint, bindingAnnotations);
        // No combined annotation means no key is derived here, and the caller keeps its usual
        // lookup.
        if (annotation == null) {
            return null;
        }
        // The key pairs the requested type with the combined annotation, not with any of the
        // individual annotations.
        return Key.get(requestedType, annotation);
    }

    /**
     * Retrieves an override of the fallback key for an injection point.
     *
     * @param injectionPoint The dependency at the injection point
     * @return A key or {@code null} to use the default functionality.
     */
    default Key<?> fallbackKeyAtInjectionPoint(Dependency<?> injectionPoint) {
        // The default null keeps the normal fallback key.
        return null;
    }

    /**
     * Specifies if {@code null} may be injected at a particular injection point.
     *
     * @param bindingKey The binding key at the injection point
     * @param injectionPoint The type definition for the injection point
     * @return True if an injection point allows null values; false otherwise
     */
    default boolean allowsNull(Key<?> bindingKey, AnnotatedElement injectionPoint) {
        // By default null is refused; permitsNull grants it when any one provider returns true.
        return false;
    }

    /**
     * A fresh ServiceLoader is created on every call, so providers are located and instantiated
     * again each time. The first provider that allows null decides, and with no providers
     * registered the result is false.
     */
    static boolean permitsNull(Key<?> bindingKey, AnnotatedElement injectionPoint) {
        ServiceLoader<BindingAnnotationProvider> services =
                ServiceLoader.load(BindingAnnotationProvider.class);
        for (BindingAnnotationProvider provider : services) {
            if (provider.allowsNull(bindingKey, injectionPoint)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each call builds a new, mutable list that never contains fewer than one entry.
     * BindingAnnotation always comes first, followed by each provider's types in loader order.
     * Duplicates are kept.
     */
    static List<Class<? extends Annotation>> getAllBindingAnnotations() {
        List<Class<? extends Annotation>> bindings = new ArrayList<>();
        bindings.add(BindingAnnotation.class);
        ServiceLoader<BindingAnnotationProvider> annotationProviders =
                ServiceLoader.load(BindingAnnotationProvider.class);
        for (BindingAnnotationProvider bindingAnnotationProvider : annotationProviders) {
            bindings.addAll(bindingAnnotationProvider.getBindingAnnotations());
        }
        return bindings;
    }
}
