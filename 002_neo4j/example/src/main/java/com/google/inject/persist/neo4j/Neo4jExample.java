/*
 * The short example of 002_neo4j: a value bound with @Neo4j is what an @Neo4j injection point
 * receives, beside an unqualified binding of the same type.
 */
package com.google.inject.persist.neo4j;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Inject;

public final class Neo4jExample {
    static final class Repository {
        @Inject
        @Neo4j
        String url;

        @Inject
        String fallback;
    }

    public static void main(String[] args) {
        Repository repository = Guice.createInjector(new AbstractModule() {
            @Override
            protected void configure() {
                bind(String.class).annotatedWith(Neo4j.class).toInstance("bolt://localhost:7687");
                bind(String.class).toInstance("unqualified");
            }
        }).getInstance(Repository.class);
        System.out.println("@Neo4j String received: " + repository.url);
        System.out.println("plain String received: " + repository.fallback);
    }
}
