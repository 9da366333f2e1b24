/*
 * Stand-in for the Guice fork's InternalContext: the state of one injection, handed through to
 * each parameter's source.
 */
package com.google.inject.internal;

public final class InternalContext {
}
