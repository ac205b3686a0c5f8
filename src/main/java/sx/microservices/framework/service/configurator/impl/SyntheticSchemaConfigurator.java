/*
 * At setup, scans classes under ROOT_PACKAGE for subtypes of Document. For each type whose schema
 * name is not yet registered, it generates a schema and registers it with the SchemaManager.
 * support returns false and configure and discard do nothing, so all the work happens in setup, in
 * the synthetic-schemas phase. Schemas already registered under a type's name take precedence over
 * generated ones.
 */
package sx.microservices.framework.service.configurator.impl;

import io.micronaut.core.annotation.NonNull;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.Set;

import org.apache.avro.Schema;
import org.reflections.Reflections;
import org.reflections.scanners.Scanners;
import org.reflections.util.ConfigurationBuilder;
import org.slf4j.Logger;

import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.service.configurator.SchemaConfigurator;
import sx.microservices.framework.service.configurator.system.ConfiguratorPhase;
import sx.microservices.framework.service.schema.SchemaManager;

import static java.lang.System.currentTimeMillis;
import static org.slf4j.LoggerFactory.getLogger;
import static sx.microservices.framework.util.BeanUtils.getBeanOriginal;
import static sx.microservices.framework.util.DocumentUtils.asSchema;
import static sx.microservices.framework.util.SchemaReflectionUtils.getSchemaForDocument;

@Singleton
public class SyntheticSchemaConfigurator implements SchemaConfigurator {

    private static final String ROOT_PACKAGE = "sx.microservices";

    private final Logger logger = getLogger(getBeanOriginal(getClass()));

    private final SchemaManager schemaManager;

    @Inject
    public SyntheticSchemaConfigurator(SchemaManager schemaManager) {
        this.schemaManager = schemaManager;
    }

    @Override
    public int getOrder() {
        return ConfiguratorPhase.SYNTHETIC_SCHEMAS.getOrder();
    }

    @Override
    public boolean support(@NonNull Schema schema) {
        return false;
    }

    @Override
    public void setup() {
        var started = currentTimeMillis();
        logger.trace("Setup Synthetic Schema started...");

        // Only the SubTypes scanner runs, over classes under ROOT_PACKAGE seen through this
        // class's class loader, with supertype expansion turned off.
        var reflections = new Reflections(new ConfigurationBuilder()
                .addClassLoaders(SyntheticSchemaConfigurator.class.getClassLoader())
                .forPackages(ROOT_PACKAGE)
                .setExpandSuperTypes(false)
                .setScanners(Scanners.SubTypes));

        Set<Class<? extends Document>> types = reflections.getSubTypesOf(Document.class);
        // Each type is matched by its asSchema name, so a type whose schema is already registered
        // is skipped and keeps the existing schema.
        Set<String> registeredSchemaNames = schemaManager.registeredSchemaNames();
        // count() drives the registering map step. The filter stops the stream from computing the
        // count straight from its source, so map runs for every type that passes. The count is the
        // number of schemas synthesized.
        var synthesized = types.stream()
                .filter(type -> !registeredSchemaNames.contains(asSchema(type)))
                .map(type -> {
                    var schemaAsJson = getSchemaForType(type);
                    logger.trace("Synthesized Schema will be registered for {}", type.getSimpleName());
                    return schemaManager.register(schemaAsJson);
                })
                .count();

        if (logger.isInfoEnabled()) {
            logger.info("Setup Synthetic Schema complete for '{}' schemas and took '{}' millis",
                    synthesized, currentTimeMillis() - started);
        }
    }

    @Override
    public void configure(@NonNull final Schema schema) {
        //nothing to do
    }

    @Override
    public void discard(@NonNull Schema schema) {
        //nothing to do
    }

    /**
     * Builds the schema JSON from the type and the name asSchema gives it. Being protected, a
     * subclass can change how synthetic schemas are generated.
     */
    protected String getSchemaForType(@NonNull Class<? extends Document> type) {
        return getSchemaForDocument(type, asSchema(type));
    }
}
