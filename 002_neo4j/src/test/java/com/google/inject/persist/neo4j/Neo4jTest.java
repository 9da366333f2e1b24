/*
 * Checks that a field marked with @Neo4j receives the Neo4j-annotated String binding, not the
 * plain String binding beside it. The test also expects the same value when it looks up the
 * annotated key on the injector directly.
 */
package com.google.inject.persist.neo4j;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Key;

import org.junit.jupiter.api.Test;

class Neo4jTest {
    static final class Client {
        @Inject
        @Neo4j
        String url;
    }

    @Test
    void anInjectionPointAskingForNeo4jReceivesTheNeo4jBinding() {
        Injector injector = Guice.createInjector(new AbstractModule() {
            @Override
            protected void configure() {
                bind(String.class).annotatedWith(Neo4j.class).toInstance("bolt://db");
                bind(String.class).toInstance("other");
            }
        });
        assertEquals("bolt://db", injector.getInstance(Client.class).url);
        assertEquals("bolt://db", injector.getInstance(Key.get(String.class, Neo4j.class)));
    }
}
