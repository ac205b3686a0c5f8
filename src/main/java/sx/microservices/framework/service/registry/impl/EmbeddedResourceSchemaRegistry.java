/*
 * Loads the Avro schema files bundled under the "avro" resource directory into the schema manager,
 * then runs the parent registry's own setup. Each file's name without ".avsc" must not match a
 * schema name the manager already holds, otherwise setup stops with a configuration error.
 * Configuration, registry and ArangoDB errors pass through unchanged, and any other failure is
 * wrapped as a configuration error.
 */
package sx.microservices.framework.service.registry.impl;

import com.arangodb.ArangoDBException;

import io.micronaut.context.exceptions.ConfigurationException;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import sx.microservices.framework.service.configurator.SchemaConfigurator;
import sx.microservices.framework.service.schema.SchemaManager;
import sx.microservices.framework.util.FileUtils;
import sx.microservices.registry.handlers.error.RegistryException;

@Singleton
public class EmbeddedResourceSchemaRegistry extends AbstractSchemaRegistry {
    private static final String AVRO_DIR = "avro";
    private static final String AVRO_EXTENSION = ".avsc";

    @Inject
    public EmbeddedResourceSchemaRegistry(final SchemaManager schemaManager,
                                          final List<SchemaConfigurator> configurators) {
        super(schemaManager, configurators);
    }

    @Override
    public void setup() {
        try {
            // Only names ending in ".avsc" are kept, and the set drops repeated names.
            final Set<String> schemas = FileUtils.getFilesFromResources(AVRO_DIR).stream()
                    .map(File::getName).filter(n -> n.endsWith(AVRO_EXTENSION)).collect(Collectors.toSet());
            logger.debug("Schema Registering Setup Phase started for files: {}", schemas);
            final long started = System.currentTimeMillis();
            for (final String schema : schemas) {
                // A file whose content comes back empty is skipped without error.
                FileUtils.getStringFromResources(AVRO_DIR + '/' + schema).ifPresent(json -> {
                    // For example "order.avsc" gives the schema name "order".
                    final String schemaName = schema.replace(AVRO_EXTENSION, "");
                    // The name set includes schemas registered by earlier files in this loop, and
                    // the comparison is case-sensitive.
                    if (schemaManager.registeredSchemaNames().contains(schemaName)) {
                        throw new ConfigurationException("Duplicate schema registration for schema name: " + schema);
                    }

                    schemaManager.register(json);
                });
            }

            if (logger.isInfoEnabled()) {
                logger.info("Schema Registering Setup Phase for '{}' schemas took '{}' millis",
                        schemaManager.registered().size(),
                        System.currentTimeMillis() - started);
            }
        } catch (final RegistryException | ConfigurationException | ArangoDBException e) {
            // These exception types keep their original type for the caller instead of being
            // wrapped.
            throw e;
        } catch (final Exception e) {
            throw new ConfigurationException(e.getMessage(), e);
        }
        // Reached only when every bundled file was registered without an exception.
        super.setup();
    }
}
