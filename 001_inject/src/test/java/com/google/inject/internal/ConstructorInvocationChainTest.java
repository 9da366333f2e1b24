/*
 * Checks that ConstructorInvocationChain runs the given constructor interceptors in list order
 * around a ConstructionProxy, hands any method-interceptor replacements to the proxy's second
 * newInstance overload, refuses a replacement once construction has started and a second proceed,
 * and wraps each failure in exactly one InvocationTargetException. A hand-written proxy records
 * each construction in the shared events list and stores the replacement map it receives, so each
 * test can compare the recorded order with the order it expects.
 */
package com.google.inject.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.inject.spi.InterceptedConstruction;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.aopalliance.intercept.ConstructorInterceptor;
import org.aopalliance.intercept.MethodInterceptor;
import org.junit.jupiter.api.Test;

class ConstructorInvocationChainTest {
    /**
     * Throws on an empty name, so a test can make the constructor itself fail and see how that
     * failure is wrapped.
     */
    public static final class Thing {
        final String name;

        public Thing(String name) {
            if (name.isEmpty()) {
                throw new IllegalArgumentException("empty");
            }
            this.name = name;
        }
    }

    private final List<String> events = new ArrayList<>();
    /**
     * Set only by the replacements overload of the proxy, so it stays null when no interceptor
     * asked for a replacement.
     */
    private Map<MethodInterceptor, MethodInterceptor> handed;

    /**
     * Each call builds a fresh proxy around Thing's one-String constructor;
     * InvocationTargetException from the constructor passes through, while the other reflective
     * failures become AssertionError because the test never expects them.
     */
    private ConstructionProxy<Thing> proxy() throws NoSuchMethodException {
        Constructor<Thing> constructor = Thing.class.getConstructor(String.class);
        return new ConstructionProxy<>() {
            @Override
            public Constructor<Thing> getConstructor() {
                return constructor;
            }

            @Override
            public Thing newInstance(Object... arguments) throws InvocationTargetException {
                events.add("construct");
                try {
                    return constructor.newInstance(arguments);
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }

            @Override
            public Thing newInstance(Map<MethodInterceptor, MethodInterceptor> replacements, Object... arguments)
                    throws InvocationTargetException {
                // Stores the map before delegating, so the test can compare it with the pair the
                // interceptor set.
                handed = replacements;
                return newInstance(arguments);
            }
        };
    }

    /**
     * Logs what the interceptor sees before and after proceed, showing that getThis is null until
     * the proxy has built the object.
     */
    private ConstructorInterceptor named(String name) {
        return invocation -> {
            events.add(name + " sees " + invocation.getThis() + " " + List.of(invocation.getArguments()));
            Object built = invocation.proceed();
            events.add(name + " after " + ((Thing) invocation.getThis()).name);
            return built;
        };
    }

    @Test
    void interceptorsRunInOrderAroundTheConstructor() throws Exception {
        Thing thing = new ConstructorInvocationChain<>(proxy(), List.of(named("one"), named("two")),
                new Object[] {"x"}).construct();
        assertEquals("x", thing.name);
        // The first interceptor in the list is the outermost one: "one" and then "two" see null
        // with argument x, the proxy builds, and the after-steps unwind in reverse.
        assertEquals(List.of("one sees null [x]", "two sees null [x]", "construct", "two after x", "one after x"), events);
        // Null here shows that with no replacement the chain calls the proxy's plain newInstance.
        assertNull(handed);
    }

    @Test
    void replacementsAreHandedToTheProxyAndRefusedOnceConstructionStarted() throws Exception {
        MethodInterceptor registered = invocation -> invocation.proceed();
        MethodInterceptor replacement = invocation -> invocation.proceed();
        List<Throwable> late = new ArrayList<>();
        ConstructorInterceptor replacing = invocation -> {
            ((InterceptedConstruction) invocation).setMethodInterceptor(registered, replacement);
            Object built = invocation.proceed();
            // The same call after proceed is expected to throw IllegalStateException, which is
            // caught so that the construction still returns.
            try {
                ((InterceptedConstruction) invocation).setMethodInterceptor(registered, replacement);
            } catch (IllegalStateException e) {
                late.add(e);
            }
            return built;
        };
        new ConstructorInvocationChain<>(proxy(), List.of(replacing), new Object[] {"x"}).construct();
        assertEquals(Map.of(registered, replacement), handed);
        assertEquals(1, late.size());
        // A null replacement is rejected with NullPointerException directly on the chain, without
        // any construction.
        assertThrows(NullPointerException.class, () -> new ConstructorInvocationChain<>(proxy(), List.of(),
                new Object[] {"x"}).setMethodInterceptor(registered, null));
    }

    @Test
    void aSecondProceedIsRefused() throws Exception {
        // Calling proceed twice is refused; the test expects the IllegalStateException to reach
        // the caller as the cause of an InvocationTargetException.
        ConstructorInterceptor twice = invocation -> {
            invocation.proceed();
            return invocation.proceed();
        };
        InvocationTargetException thrown = assertThrows(InvocationTargetException.class,
                () -> new ConstructorInvocationChain<>(proxy(), List.of(twice), new Object[] {"x"}).construct());
        assertInstanceOf(IllegalStateException.class, thrown.getCause());
    }

    @Test
    void failuresAreWrappedOnce() throws Exception {
        // An empty name makes Thing's constructor throw; the cause is the IllegalArgumentException
        // itself, not a second InvocationTargetException wrapped around it.
        InvocationTargetException fromConstructor = assertThrows(InvocationTargetException.class,
                () -> new ConstructorInvocationChain<>(proxy(), List.of(named("one")), new Object[] {""}).construct());
        assertInstanceOf(IllegalArgumentException.class, fromConstructor.getCause());

        RuntimeException own = new RuntimeException("interceptor");
        ConstructorInterceptor failing = invocation -> {
            throw own;
        };
        InvocationTargetException fromInterceptor = assertThrows(InvocationTargetException.class,
                () -> new ConstructorInvocationChain<>(proxy(), List.of(failing), new Object[] {"x"}).construct());
        // An exception thrown by an interceptor before proceed is wrapped in the same way, with
        // the identical object as the cause.
        assertSame(own, fromInterceptor.getCause());
    }
}
