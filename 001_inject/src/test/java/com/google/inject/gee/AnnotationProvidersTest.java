/*
 * Checks how the static methods of BindingAnnotationProvider and ScopeAnnotationProvider combine
 * the providers named in the test's service files. The binding list starts with Guice's
 * BindingAnnotation, followed by the providers' own annotations. Null is permitted only where a
 * provider allows it. A key is combined only for two or more annotations. Inheritance of a scope
 * needs every provider to agree, while an abstract type needs just one provider to allow it. The
 * last test makes the context class loader see no service files and expects only Guice's defaults.
 */
package com.google.inject.gee;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.BindingAnnotation;
import com.google.inject.Key;
import com.google.inject.ScopeAnnotation;
import com.google.inject.TypeLiteral;
import com.google.inject.name.Named;
import com.google.inject.name.Names;

import java.lang.annotation.Annotation;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.AnnotatedElement;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

/** Providers registered in src/test/resources/META-INF/services. */
class AnnotationProvidersTest {
    /**
     * Meta-annotated as a Guice binding annotation, but it still appears in the aggregated list
     * only because NullableBindings returns it.
     */
    @BindingAnnotation
    @Retention(RetentionPolicy.RUNTIME)
    @interface Nullable {
    }

    /**
     * Session and Sticky carry no scope meta-annotation; they count as scope annotations only
     * through the providers below.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @interface Session {
    }

    @Retention(RetentionPolicy.RUNTIME)
    @interface Sticky {
    }

    /**
     * Does not override the combination of annotations, so with two annotations it relies on the
     * default, which the key test expects to give no key.
     */
    public static final class NullableBindings implements BindingAnnotationProvider {
        @Override
        public List<Class<? extends Annotation>> getBindingAnnotations() {
            return List.of(Nullable.class);
        }

        @Override
        public boolean allowsNull(Key<?> key, AnnotatedElement injectionPoint) {
            // Only keys annotated with Nullable may take null, whatever the injection point.
            return key.getAnnotationType() == Nullable.class;
        }
    }

    /**
     * Overrides no inheritsScope, so for inheritance of Session it leaves the default answer in
     * place.
     */
    public static final class SessionScopes implements ScopeAnnotationProvider {
        @Override
        public List<Class<? extends Annotation>> getScopeAnnotations() {
            return List.of(Session.class);
        }

        @Override
        public boolean allowsAbstractType(Class<? extends Annotation> annotation) {
            return annotation == Session.class;
        }
    }

    /** Adds no annotation but vetoes the inheritance of @Sticky. */
    public static final class StickyVeto implements ScopeAnnotationProvider {
        @Override
        public List<Class<? extends Annotation>> getScopeAnnotations() {
            return List.of(Sticky.class);
        }

        @Override
        public boolean inheritsScope(Class<?> destination, Class<? extends Annotation> scope) {
            // Vetoes inheritance only for Sticky, so one provider is enough to make the combined
            // answer false for it.
            return scope != Sticky.class;
        }
    }

    /**
     * Is not expected in the aggregated list; the key test calls it directly to get a combination
     * that does produce a key.
     */
    private static final class Joining implements BindingAnnotationProvider {
        @Override
        public List<Class<? extends Annotation>> getBindingAnnotations() {
            return List.of();
        }

        @Override
        public Annotation combineInjectionPointBindings(TypeLiteral<?> type, AnnotatedElement point,
                List<Annotation> annotations) {
            // Names the result after the number of annotations, so two annotations give the key
            // String named joined2.
            return Names.named("joined" + annotations.size());
        }
    }

    @Test
    void bindingAnnotationsAndNullComeFromTheRegisteredProviders() {
        // The order is fixed: Guice's annotation first, then Nullable from the one registered
        // binding provider.
        assertEquals(List.of(BindingAnnotation.class, Nullable.class),
                BindingAnnotationProvider.getAllBindingAnnotations());
        assertTrue(BindingAnnotationProvider.permitsNull(Key.get(String.class, Nullable.class), String.class));
        assertFalse(BindingAnnotationProvider.permitsNull(Key.get(String.class), String.class));
    }

    @Test
    void keyIsDerivedOnlyWhenTwoOrMoreAnnotationsCombine() {
        TypeLiteral<String> type = TypeLiteral.get(String.class);
        Named one = Names.named("a");
        // One annotation needs no combining, so no derived key is expected even from a provider
        // that would join them.
        assertNull(new Joining().keyAtInjectionPoint(type, type, String.class, List.of(one)));
        assertEquals(Key.get(String.class, Names.named("joined2")),
                new Joining().keyAtInjectionPoint(type, type, String.class, List.of(one, Names.named("b"))));
        // the default combination refuses, so no key
        assertNull(new NullableBindings().keyAtInjectionPoint(type, type, String.class, List.of(one, one)));
        assertNull(new NullableBindings().fallbackKeyAtInjectionPoint(null));
    }

    @Test
    void scopeAnswersCombineAsAllForInheritanceAndAnyForAbstractTypes() {
        assertEquals(List.of(ScopeAnnotation.class, Session.class, Sticky.class),
                ScopeAnnotationProvider.getAllScopeAnnotations());
        // No provider vetoes Session, so inheritance is allowed; StickyVeto's veto alone turns the
        // Sticky case false.
        assertTrue(ScopeAnnotationProvider.permitsInheritedScope(Object.class, Session.class));
        assertFalse(ScopeAnnotationProvider.permitsInheritedScope(Object.class, Sticky.class));
        // SessionScopes allows Session on abstract types; no provider allows it for Sticky, so
        // that case is false.
        assertTrue(ScopeAnnotationProvider.permitsAbstractType(Session.class));
        assertFalse(ScopeAnnotationProvider.permitsAbstractType(Sticky.class));
    }

    @Test
    void withoutProvidersTheDefaultsAnswer() throws Exception {
        assertEquals(List.of(BindingAnnotation.class), withoutProviders(BindingAnnotationProvider::getAllBindingAnnotations));
        assertFalse(withoutProviders(() -> BindingAnnotationProvider.permitsNull(Key.get(String.class), String.class)));
        assertEquals(List.of(ScopeAnnotation.class), withoutProviders(ScopeAnnotationProvider::getAllScopeAnnotations));
        // With no provider loaded, the defaults allow inheritance of any scope and refuse abstract
        // types.
        assertTrue(withoutProviders(() -> ScopeAnnotationProvider.permitsInheritedScope(Object.class, Sticky.class)));
        assertFalse(withoutProviders(() -> ScopeAnnotationProvider.permitsAbstractType(Session.class)));
    }

    /** ServiceLoader looks through the context class loader: one that sees no service files finds no provider. */
    private static <T> T withoutProviders(Supplier<T> call) throws Exception {
        // Saves the current context loader so that the finally block can restore it; otherwise the
        // later tests would also see no providers.
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        // A loader with no URLs and the bootstrap loader as parent cannot find the test's service
        // files; try-with-resources closes it after the call.
        try (URLClassLoader empty = new URLClassLoader(new URL[0], null)) {
            thread.setContextClassLoader(empty);
            return call.get();
        } finally {
            thread.setContextClassLoader(previous);
        }
    }
}
