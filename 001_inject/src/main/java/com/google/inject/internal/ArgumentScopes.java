/*
 * Records, for each parameter of a constructor or method, which registered annotation's supplier
 * creates an argument scope for it. During one invocation a Call opens those scopes as parameters
 * are resolved, then closes them in reverse order. A null ArgumentScopes means nothing needs
 * scoping, and open turns that into a null Call.
 */
package com.google.inject.internal;

import com.google.inject.spi.InjectionArgumentScope;

import java.lang.annotation.Annotation;
import java.lang.reflect.Executable;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/** Argument scope factories for constructor arguments and method parameters. */
final class ArgumentScopes {
  /**
   * Has one slot per parameter, by position, holding null for parameters without a registered
   * annotation.
   */
  private final List<Supplier<? extends InjectionArgumentScope>> factories;

  private ArgumentScopes(List<Supplier<? extends InjectionArgumentScope>> factories) {
    this.factories = factories;
  }

  static ArgumentScopes forMember(
      Executable member,
      Map<Class<? extends Annotation>, Supplier<? extends InjectionArgumentScope>> registered) {
    // Returns null rather than an empty instance, so callers must handle null, for example through
    // open.
    if (registered.isEmpty() || member.getParameterCount() == 0) {
      return null;
    }
    List<Supplier<? extends InjectionArgumentScope>> factories = null;
    Parameter[] parameters = member.getParameters();
    for (int index = 0; index < parameters.length; index++) {
      Parameter parameter = parameters[index];
      for (Annotation annotation : parameter.getAnnotations()) {
        Supplier<? extends InjectionArgumentScope> factory =
            registered.get(annotation.annotationType());
        if (factory != null) {
          if (factories == null) {
            // The list is created only on the first match and is filled with nulls to the
            // parameter count, so slots can be set by index.
            factories = new ArrayList<>(Collections.nCopies(parameters.length, null));
          }
          // set returns the previous slot value. A second registered annotation on the same
          // parameter, for example @A and @B, finds the slot already filled and throws.
          if (factories.set(index, factory) != null) {
            throw new IllegalArgumentException("Multiple argument scopes on " + parameter);
          }
        }
      }
    }
    return factories == null ? null : new ArgumentScopes(factories);
  }

  /**
   * Holds the scopes opened during one invocation so they can all be closed together.
   */
  final class Call implements AutoCloseable {
    private final List<InjectionArgumentScope> opened = new ArrayList<>();

    Object resolve(
        int index, SingleParameterInjector<?> parameter, InternalContext context)
        throws InternalProvisionException {
      // index is the parameter's position, matching the slot built in forMember.
      Supplier<? extends InjectionArgumentScope> factory = factories.get(index);
      if (factory == null) {
        return parameter.inject(context);
      }
      // Each resolution gets a new scope from the supplier. The scope is recorded before
      // injection, so it is still closed if injection throws.
      InjectionArgumentScope scope = factory.get();
      opened.add(scope);
      return parameter.inject(context, scope);
    }

    /** Closes the opened scopes in reverse order, rethrowing the first failure. */
    @Override
    public void close() {
      Throwable failure = null;
      // Walking backwards closes scopes in the reverse of their opening order.
      for (int index = opened.size() - 1; index >= 0; index--) {
        try {
          opened.get(index).close();
        } catch (RuntimeException | Error exception) {
          if (failure == null) {
            failure = exception;
          } else if (failure != exception) {
            failure.addSuppressed(exception);
          }
        }
      }
      // Only RuntimeException or Error can have been caught, so these two checks cover every
      // failure.
      if (failure instanceof Error) {
        throw (Error) failure;
      }
      if (failure instanceof RuntimeException) {
        throw (RuntimeException) failure;
      }
    }
  }

  static Call open(ArgumentScopes scopes) {
    // The Call is an inner instance, so it reads the factories of this scopes object.
    return scopes == null ? null : scopes.new Call();
  }
}
