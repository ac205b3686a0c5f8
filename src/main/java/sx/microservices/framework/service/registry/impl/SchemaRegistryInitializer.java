/*
 * Prepares the database and drives the schema registry's lifecycle as an eagerly created bean. The
 * constructor runs the database setup, the post-construct hook then runs the registry's setup, and
 * the registry is shut down when the context closes.
 */
package sx.microservices.framework.service.registry.impl;

import io.micronaut.configuration.arango.ArangoClient;
import io.micronaut.configuration.arango.ArangoProperties;
import io.micronaut.context.annotation.Context;
import io.micronaut.context.annotation.Requires;
import io.micronaut.core.util.StringUtils;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import sx.microservices.framework.service.DatabaseInitializer;
import sx.microservices.framework.service.registry.SchemaRegistry;

/**
 * The default value means the bean is active when the property is absent, and it is skipped only
 * when the property is set to something other than true.
 */
@Requires(property = "registry.context.initialize-on-startup", value = StringUtils.TRUE, defaultValue = StringUtils.TRUE)
@Context
public class SchemaRegistryInitializer {
    private final SchemaRegistry registry;

    public SchemaRegistryInitializer(final ArangoClient arangoClient, final ArangoProperties arangoProperties,
                                     final SchemaRegistry registry) {
        // This runs in the constructor, so the database is set up before the registry setup in the
        // post-construct method.
        DatabaseInitializer.setup(arangoClient, arangoProperties);
        this.registry = registry;
    }

    @PostConstruct
    public void setup() {
        registry.setup();
    }

    @PreDestroy
    public void shutdown() {
        registry.shutdown();
    }
}
