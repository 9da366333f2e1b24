package com.google.inject.spi;

import org.aopalliance.intercept.ConstructorInvocation;
import org.aopalliance.intercept.MethodInterceptor;

/**
 * A constructor invocation that allows replacing method interceptors for the instance being
 * constructed.
 */
public interface InterceptedConstruction extends ConstructorInvocation {

  /**
   * Replaces a registered method interceptor with another one for the instance being
   * constructed. This may only be invoked before the constructor itself is invoked.
   * @param registered the registered interceptor; must not be {@code null}
   * @param replacement the interceptor to use instead; must not be {@code null}
   * @throws IllegalStateException if the construction has started
   */
  void setMethodInterceptor(MethodInterceptor registered,
                            MethodInterceptor replacement);
}
