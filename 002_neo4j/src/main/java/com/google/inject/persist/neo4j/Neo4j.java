/*
 * Package-private Guice binding annotation that qualifies bindings within this package.
 */
package com.google.inject.persist.neo4j;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Runtime retention lets Guice see this qualifier when it reads injection points.
 */
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
@interface Neo4j
{
}
