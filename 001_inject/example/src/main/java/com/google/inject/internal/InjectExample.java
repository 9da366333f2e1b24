/*
 * The short example of 001_inject: the two annotation extension points answered by providers
 * registered through META-INF/services, argument scopes opened and closed around a constructor's
 * parameters, and a construction through two constructor interceptors.
 */
package com.google.inject.internal;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.google.inject.gee.BindingAnnotationProvider;
import com.google.inject.gee.ScopeAnnotationProvider;
import com.google.inject.name.Named;
import com.google.inject.name.Names;
import com.google.inject.spi.InjectionArgumentScope;
import com.google.inject.spi.InterceptedConstruction;

import java.lang.annotation.Annotation;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import org.aopalliance.intercept.ConstructorInterceptor;
import org.aopalliance.intercept.MethodInterceptor;

/**
 * Walks through the extension points in order: aggregated binding and scope annotations, one
 * combined key, argument scopes around Greeter's two parameters, and finally a construction of
 * Greeter through two constructor interceptors, printing each step.
 */
public final class InjectExample {
    /**
     * The Guice meta-annotation makes this a binding annotation; runtime retention lets the
     * reflective calls in main see it on the parameter.
     */
    @com.google.inject.BindingAnnotation
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Colour {
    }

    /**
     * Has no scope meta-annotation; it becomes a scope annotation only through RequestScopes.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Request {
    }

    /**
     * Not a binding annotation; it only marks the parameter whose argument goes through the scope
     * registered for it in main.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @interface PerArgument {
    }

    /** Registered in META-INF/services: adds @Colour, lets @Colour keys take null, joins two annotations. */
    public static final class ColourBindings implements BindingAnnotationProvider {
        @Override
        public List<Class<? extends Annotation>> getBindingAnnotations() {
            return List.of(Colour.class);
        }

        @Override
        public boolean allowsNull(Key<?> bindingKey, java.lang.reflect.AnnotatedElement injectionPoint) {
            // Only keys annotated with Colour may be null; the injection point is ignored.
            return bindingKey.getAnnotationType() == Colour.class;
        }

        @Override
        public Annotation combineInjectionPointBindings(TypeLiteral<?> requestedType,
                java.lang.reflect.AnnotatedElement injectionPoint, List<Annotation> bindingAnnotations) {
            // Joins the annotation types' simple names in list form, so Named and Colour become a
            // @Named key whose value is "[Named, Colour]".
            return Names.named(bindingAnnotations.stream()
                    .map(annotation -> annotation.annotationType().getSimpleName()).toList().toString());
        }
    }

    /** Registered in META-INF/services: adds @Request, which is not inherited and may sit on interfaces. */
    public static final class RequestScopes implements ScopeAnnotationProvider {
        @Override
        public List<Class<? extends Annotation>> getScopeAnnotations() {
            return List.of(Request.class);
        }

        @Override
        public boolean allowsAbstractType(Class<? extends Annotation> annotation) {
            return annotation == Request.class;
        }

        @Override
        public boolean inheritsScope(Class<?> destinationClass, Class<? extends Annotation> scope) {
            // Vetoes inheritance for Request only; every other scope keeps whatever the other
            // providers decide.
            return scope != Request.class;
        }
    }

    public static final class Greeter {
        private final String text;

        /**
         * The second parameter carries two binding annotations, which is the case
         * keyAtInjectionPoint combines into one key.
         */
        public Greeter(@PerArgument String greeting, @Named("x") @Colour String name) {
            this.text = greeting + ", " + name;
        }
    }

    private record PrintingScope(String name) implements InjectionArgumentScope {
        /**
         * The compact constructor prints at creation, so "open scope" appears when the supplier in
         * main creates the scope.
         */
        PrintingScope {
            System.out.println("  open scope " + name);
        }

        @Override
        public <T, E extends Exception> T obtain(Key<?> key, Resolution<T, E> unscoped) throws E {
            // Resolves on each call without keeping the value, and logs what it obtained for which
            // key.
            T value = unscoped.get();
            System.out.println("  " + name + " obtained " + value + " for " + key);
            return value;
        }

        @Override
        public void close() {
            System.out.println("  close scope " + name);
        }
    }

    public static void main(String[] args) throws Exception {
        System.out.println("Binding annotations: " + names(BindingAnnotationProvider.getAllBindingAnnotations()));
        Constructor<Greeter> constructor = Greeter.class.getConstructor(String.class, String.class);
        // Passes both annotations of the second parameter so that ColourBindings' combination
        // turns them into a single @Named key.
        Annotation[] annotations = constructor.getParameters()[1].getAnnotations();
        Key<?> key = new ColourBindings().keyAtInjectionPoint(TypeLiteral.get(Greeter.class),
                TypeLiteral.get(String.class), constructor.getParameters()[1], List.of(annotations));
        System.out.println("Combined key of the second parameter: " + key);
        // ColourBindings allows null for any Colour key, so the constructor passed as injection
        // point does not change the answer.
        System.out.println("Null permitted for @Colour String: "
                + BindingAnnotationProvider.permitsNull(Key.get(String.class, Colour.class), constructor));
        System.out.println("Scope annotations: " + names(ScopeAnnotationProvider.getAllScopeAnnotations()));
        // RequestScopes answers false for Request, and a veto from one provider is enough to
        // refuse inheritance.
        System.out.println("@Request inherited by Greeter: "
                + ScopeAnnotationProvider.permitsInheritedScope(Greeter.class, Request.class));
        System.out.println("@Request on an abstract type: "
                + ScopeAnnotationProvider.permitsAbstractType(Request.class));

        System.out.println("Resolving Greeter's arguments:");
        // Only the first parameter carries PerArgument, so only its resolution goes through
        // greeting-scope.
        ArgumentScopes scopes = ArgumentScopes.forMember(constructor,
                Map.of(PerArgument.class, () -> new PrintingScope("greeting-scope")));
        // The list is indexed like the constructor's parameters: index 0 supplies "Hello" and
        // index 1 supplies "world".
        List<SingleParameterInjector<String>> parameters = List.of(
                new SingleParameterInjector<>(Key.get(String.class), context -> "Hello"),
                new SingleParameterInjector<>(Key.get(String.class, Colour.class), context -> "world"));
        Object[] arguments = new Object[parameters.size()];
        // Closing the Call closes every scope it opened; try-with-resources would also skip close
        // if open had returned null.
        try (ArgumentScopes.Call call = ArgumentScopes.open(scopes)) {
            for (int index = 0; index < arguments.length; index++) {
                arguments[index] = call.resolve(index, parameters.get(index), new InternalContext());
            }
        }

        System.out.println("Constructing through two interceptors:");
        MethodInterceptor registered = invocation -> invocation.proceed();
        MethodInterceptor replacement = invocation -> "replaced: " + invocation.proceed();
        // Before proceed getThis is still null, and only after it does it hold the built Greeter
        // whose text is printed.
        ConstructorInterceptor logging = invocation -> {
            System.out.println("  first interceptor before, arguments " + List.of(invocation.getArguments()));
            Object built = invocation.proceed();
            System.out.println("  first interceptor after, this = " + ((Greeter) invocation.getThis()).text);
            return built;
        };
        ConstructorInterceptor replacing = invocation -> {
            ((InterceptedConstruction) invocation).setMethodInterceptor(registered, replacement);
            System.out.println("  second interceptor replaced a method interceptor");
            return invocation.proceed();
        };
        // logging is outermost and replacing is inner, so the proxy receives a map with one
        // replacement and prints "swaps 1" before building "Hello, world".
        Greeter greeter = new ConstructorInvocationChain<>(new ReflectiveProxy(constructor),
                List.of(logging, replacing), arguments).construct();
        System.out.println("Built: " + greeter.text);
    }

    /** Builds through the constructor; with replacements it says which interceptors it swapped. */
    private record ReflectiveProxy(Constructor<Greeter> getConstructor) implements ConstructionProxy<Greeter> {
        @Override
        public Greeter newInstance(Object... arguments) throws InvocationTargetException {
            try {
                return getConstructor.newInstance(arguments);
            } catch (ReflectiveOperationException e) {
                // Reflective failures other than InvocationTargetException are wrapped in one, so
                // this method throws only that checked exception.
                throw e instanceof InvocationTargetException target ? target : new InvocationTargetException(e);
            }
        }

        @Override
        public Greeter newInstance(Map<MethodInterceptor, MethodInterceptor> replacements, Object... arguments)
                throws InvocationTargetException {
            // Reports how many replacements there are and then builds as usual, without applying
            // them.
            System.out.println("  proxy swaps " + replacements.size() + " method interceptor(s)");
            return newInstance(arguments);
        }
    }

    /**
     * Simple names keep the printed lists short.
     */
    private static List<String> names(List<Class<? extends Annotation>> types) {
        return types.stream().map(Class::getSimpleName).toList();
    }
}
