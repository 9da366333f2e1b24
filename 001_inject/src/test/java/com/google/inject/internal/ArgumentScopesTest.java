/*
 * Checks ArgumentScopes, which picks a scope for each parameter of a method or constructor from a
 * map of annotation types to scope suppliers. Resolution then goes through a Call that opens each
 * scope the first time its parameter is resolved and closes the opened scopes in reverse order.
 * The tests also expect null when no parameter matches, rejection of a parameter that carries two
 * registered annotations, and close failures reported as one thrown exception with the others
 * suppressed. The events list records opening, resolution and closing, so each test can compare
 * the order.
 */
package com.google.inject.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.inject.Key;
import com.google.inject.spi.InjectionArgumentScope;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ArgumentScopesTest {
    @Retention(RetentionPolicy.RUNTIME)
    @interface A {
    }

    @Retention(RetentionPolicy.RUNTIME)
    @interface B {
    }

    /**
     * A on the first parameter, none on the second, B on the third, so index 1 must resolve
     * without any scope.
     */
    static void target(@A String first, String second, @B String third) {
    }

    /**
     * Both registered annotations on one parameter, which forMember is expected to reject.
     */
    static void both(@A @B String only) {
    }

    static void plain(String only) {
    }

    /**
     * JUnit creates a new instance for each test, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    /** Records its opening, what it obtains and its closing; may fail on close. */
    private InjectionArgumentScope scope(String name, RuntimeException onClose) {
        // Recorded when the supplier runs, so the position of "open" shows when ArgumentScopes
        // creates the scope.
        events.add("open " + name);
        return new InjectionArgumentScope() {
            @Override
            public <T, E extends Exception> T obtain(Key<?> key, Resolution<T, E> unscoped) throws E {
                T value = unscoped.get();
                events.add(name + " got " + value);
                return value;
            }

            @Override
            public void close() {
                // The closing is recorded before the optional failure, so the close order is
                // visible even when closing throws.
                events.add("close " + name);
                if (onClose != null) {
                    throw onClose;
                }
            }
        };
    }

    /**
     * Looks the method up by name among the declared methods; the names in this class are unique,
     * and a missing one fails the test.
     */
    private static Method method(String name) {
        for (Method method : ArgumentScopesTest.class.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                return method;
            }
        }
        throw new AssertionError(name);
    }

    private static SingleParameterInjector<String> value(String value) {
        // An unannotated key whose injector returns the fixed value whatever the context.
        return new SingleParameterInjector<>(Key.get(String.class), context -> value);
    }

    @Test
    void resolvesThroughScopesAndClosesThemInReverse() throws Exception {
        // Although Map.of has no fixed order, the expected events show scope b opened only when
        // index 2 is first resolved, after a's resolution of v0.
        ArgumentScopes scopes = ArgumentScopes.forMember(method("target"),
                Map.of(A.class, () -> scope("a", null), B.class, () -> scope("b", null)));
        List<Object> resolved = new ArrayList<>();
        try (ArgumentScopes.Call call = ArgumentScopes.open(scopes)) {
            for (int index = 0; index < 3; index++) {
                resolved.add(call.resolve(index, value("v" + index), new InternalContext()));
            }
        }
        assertEquals(List.of("v0", "v1", "v2"), resolved);
        // v1 has no entry because the second parameter has no scope; the closing runs b then a,
        // the reverse of the opening.
        assertEquals(List.of("open a", "a got v0", "open b", "b got v2", "close b", "close a"), events);
    }

    @Test
    void nothingToScopeGivesNullAndANullCall() {
        // An empty map, or a member whose parameters match none of the keys, gives no
        // ArgumentScopes; open(null) then gives no Call.
        assertNull(ArgumentScopes.forMember(method("target"), Map.of()));
        assertNull(ArgumentScopes.forMember(method("plain"), Map.of(A.class, () -> scope("a", null))));
        assertNull(ArgumentScopes.open(null));
    }

    @Test
    void twoRegisteredAnnotationsOnOneParameterAreRejected() {
        assertThrows(IllegalArgumentException.class, () -> ArgumentScopes.forMember(method("both"),
                Map.of(A.class, () -> scope("a", null), B.class, () -> scope("b", null))));
    }

    @Test
    void firstCloseFailureIsThrownWithLaterOnesSuppressed() throws Exception {
        IllegalStateException fromB = new IllegalStateException("b");
        IllegalStateException fromA = new IllegalStateException("a");
        ArgumentScopes scopes = ArgumentScopes.forMember(method("target"),
                Map.of(A.class, () -> scope("a", fromA), B.class, () -> scope("b", fromB)));
        // Opened without try-with-resources so that the exception thrown by close can be captured
        // and examined.
        ArgumentScopes.Call call = ArgumentScopes.open(scopes);
        call.resolve(0, value("x"), new InternalContext());
        call.resolve(2, value("y"), new InternalContext());
        RuntimeException thrown = assertThrows(RuntimeException.class, call::close);
        // b closes first and its failure is the one thrown; a is still closed, and its failure is
        // attached as suppressed.
        assertSame(fromB, thrown);
        assertEquals(List.of(fromA), List.of(thrown.getSuppressed()));
        assertEquals(List.of("close b", "close a"), events.subList(events.size() - 2, events.size()));
    }

    @Test
    void aScopeOpenedForAFailingResolutionIsStillClosed() {
        // Only parameter 0 is scoped here, and its resolution is made to fail inside the scope.
        ArgumentScopes.Call call = ArgumentScopes.open(ArgumentScopes.forMember(method("target"),
                Map.of(A.class, () -> scope("a", null))));
        InternalProvisionException failure = InternalProvisionException.errorInProvider(new RuntimeException());
        assertThrows(InternalProvisionException.class, () -> call.resolve(0,
                new SingleParameterInjector<String>(Key.get(String.class), context -> {
                    throw failure;
                }), new InternalContext()));
        call.close();
        // The scope opened for the failed resolution is still closed; it records nothing obtained
        // because the unscoped resolution threw.
        assertEquals(List.of("open a", "close a"), events);
    }
}
