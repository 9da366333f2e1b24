/*
 * Drives one intercepted construction: each proceed call hands control to the next constructor
 * interceptor, and the call after the last one runs the constructor through the proxy. Before the
 * constructor runs, interceptors may swap method interceptors for the new instance; those
 * replacements are collected and passed to the proxy. construct starts the chain and wraps any
 * failure in InvocationTargetException. An instance serves a single construction.
 */
package com.google.inject.internal;

import com.google.inject.spi.InterceptedConstruction;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.aopalliance.intercept.ConstructorInterceptor;
import org.aopalliance.intercept.MethodInterceptor;

/**
 * Runs the constructor interceptors in order; once all of them have proceeded, the chain
 * constructs the instance.
 */
final class ConstructorInvocationChain<T> implements InterceptedConstruction {
	private final ConstructionProxy<T> proxy;
	private final List<ConstructorInterceptor> interceptors;
	private final Object[] arguments;
	/**
	 * Position in the chain. Values below the interceptor count point at the next interceptor, a
	 * value equal to it means the constructor is still pending, and anything larger means the
	 * constructor has been invoked.
	 */
	private int next;
	/**
	 * Stays null until the constructor returns, so getThis is null while interceptors run before
	 * proceeding.
	 */
	private T target;
	private Map<MethodInterceptor, MethodInterceptor> replacements;

	@Override
	public void setMethodInterceptor(MethodInterceptor registered,
			MethodInterceptor replacement) {
		// Replacements are accepted until the last proceed bumps next past the interceptor count,
		// just before the constructor runs.
		if (next > interceptors.size()) {
			throw new IllegalStateException("Construction has already started");
		}
		if (replacements == null) {
			replacements = new IdentityHashMap<>();
		}
		// The identity map matches interceptors by instance, not by equals. Registering the same
		// interceptor again overwrites the earlier replacement.
		replacements.put(Objects.requireNonNull(registered),
				Objects.requireNonNull(replacement));
	}

	ConstructorInvocationChain(ConstructionProxy<T> proxy,
			List<ConstructorInterceptor> interceptors, Object[] arguments) {
		this.proxy = proxy;
		this.interceptors = interceptors;
		this.arguments = arguments;
	}

	/**
	 * Returns the constructed object.
	 *
	 * @throws InvocationTargetException
	 *             if the constructor or an interceptor throws an exception.
	 */
	T construct() throws InvocationTargetException {
		try {
			// Every throwable is wrapped, including a failed cast and the IllegalStateException
			// from a repeated proceed.
			return getConstructor().getDeclaringClass().cast(proceed());
		} catch (Throwable throwable) {
			throw new InvocationTargetException(throwable);
		}
	}

	public Object proceed() throws Throwable {
		// With two interceptors, next goes 0 to 1 to 2 as each one proceeds. The third proceed
		// sees 2 equal to the size, sets next to 3 and constructs. Any later call throws.
		if (next < interceptors.size()) {
			return interceptors.get(next++).construct(this);
		} else if (next == interceptors.size()) {
			next++;
			try {
				// The replacement-aware overload is used only if some interceptor registered a
				// replacement.
				return target = replacements == null ? proxy
						.newInstance(arguments) : proxy.newInstance(replacements,
						arguments);
			} catch (InvocationTargetException e) {
				// Unwrapping lets interceptors see the constructor's own exception, and construct
				// wraps it again once.
				throw e.getCause();
			}
		} else {
			throw new IllegalStateException("Constructor has already been invoked");
		}
	}

	@Override
	public Object[] getArguments() {
		return arguments;
	}

	@Override
	public Object getThis() {
		return target;
	}

	public Constructor<T> getConstructor() {
		return proxy.getConstructor();
	}

	@Override
	public Constructor<T> getStaticPart() {
		return getConstructor();
	}
}
