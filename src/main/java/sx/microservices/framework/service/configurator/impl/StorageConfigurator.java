/*
 * Fills the StorageRegistry in the same way repositories are filled. setup registers every
 * DocumentStorage bean from the application context. configure creates a new SchemaStorage bean
 * per schema and registers it in place of the current entry for that name. support and discard act
 * only on SchemaStorage entries, or on names with no entry, so storages registered in setup are
 * kept. The order value comes from the storage phase.
 */
package sx.microservices.framework.service.configurator.impl;

import io.micronaut.context.ApplicationContext;
import io.micronaut.core.annotation.NonNull;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import org.apache.avro.Schema;
import org.slf4j.Logger;

import sx.microservices.framework.service.configurator.SchemaConfigurator;
import sx.microservices.framework.service.configurator.system.ConfiguratorPhase;
import sx.microservices.framework.service.registry.StorageRegistry;
import sx.microservices.framework.storage.DocumentStorage;
import sx.microservices.framework.storage.SchemaStorage;

import static java.lang.System.currentTimeMillis;
import static org.slf4j.LoggerFactory.getLogger;
import static sx.microservices.framework.util.BeanUtils.getBeanOriginal;

@Singleton
public class StorageConfigurator implements SchemaConfigurator {

    private final Logger logger = getLogger(getBeanOriginal(getClass()));

    private final ApplicationContext context;
    private final StorageRegistry storageRegistry;

    @Inject
    public StorageConfigurator(ApplicationContext context, StorageRegistry storageRegistry) {
        this.context = context;
        this.storageRegistry = storageRegistry;
    }

    @Override
    public int getOrder() {
        return ConfiguratorPhase.STORAGE.getOrder();
    }

    @Override
    public boolean support(@NonNull Schema schema) {
        // Examples: no storage registered gives true, so a new schema gets one. A SchemaStorage
        // gives true, so it is rebuilt. Any other storage gives false and is left as registered.
        return storageRegistry.find(schema.getName())
                .map(r -> r instanceof SchemaStorage)
                .orElse(true);
    }

    @Override
    public void setup() {
        var started = currentTimeMillis();
        var manualStorages = context.getBeansOfType(DocumentStorage.class);
        // Runs before any per-schema configure, so manual storages are present when support first
        // checks a name.
        manualStorages.forEach(storageRegistry::register);

        if (logger.isInfoEnabled()) {
            logger.info("Setup Storage AOT complete for '{}' storages and took '{}' millis",
                    storageRegistry.registered().size(), currentTimeMillis() - started);
        }
    }

    @Override
    public void configure(@NonNull final Schema schema) {
        var started = currentTimeMillis();
        var schemaName = schema.getName();
        logger.trace("Configuring Storage for schema '{}'", schemaName);
        // A new instance on every call; the previous storage object is never reused.
        var storage = context.createBean(SchemaStorage.class);
        // The current entry is dropped first so the new storage replaces it instead of being added
        // beside it.
        storageRegistry.discard(schemaName);
        storageRegistry.register(storage);
        if (logger.isDebugEnabled()) {
            logger.debug("Storage configured for '{}' schema and took '{}' millis", schemaName, currentTimeMillis() - started);
        }
    }

    @Override
    public void discard(@NonNull final Schema schema) {
        var schemaName = schema.getName();
        // Manually registered storages under the same name survive discard; only schema-created
        // ones are removed.
        storageRegistry.find(schemaName)
                .filter(r -> r instanceof SchemaStorage)
                .ifPresent(r -> storageRegistry.discard(schemaName));
        logger.debug("Storage discarded for '{}' schema", schemaName);
    }
}
