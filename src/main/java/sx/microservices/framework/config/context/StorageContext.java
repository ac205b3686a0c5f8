/*
 * Groups the storage-layer collaborators (storage, validation and database configuration, the
 * query builder, edge service, link supplier, expander and executors) into one singleton whose
 * getters return the instances it was built with. The constructor only stores its arguments, so it
 * does no work of its own and needs no particular call order; each object is shared with anyone
 * else holding it.
 */
package sx.microservices.framework.config.context;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import sx.microservices.framework.config.Executors;
import sx.microservices.framework.config.database.RegistryDatabaseConfig;
import sx.microservices.framework.config.storage.RegistryStorageConfig;
import sx.microservices.framework.config.validation.RegistryValidationStorageConfig;
import sx.microservices.framework.service.graph.EdgeService;
import sx.microservices.framework.service.link.LinkSupplier;
import sx.microservices.framework.storage.expand.Expander;
import sx.microservices.framework.storage.query.QueryBuilder;

@Singleton
public class StorageContext {

    private final RegistryValidationStorageConfig validationConfig;
    private final RegistryDatabaseConfig databaseConfig;
    private final RegistryStorageConfig storageConfig;
    private final EdgeService edgeService;
    private final QueryBuilder queryBuilder;
    private final LinkSupplier linkSupplier;
    private final Expander expander;
    private final Executors executors;

    /**
     * Arguments are stored without checks, so a null argument only surfaces when a caller uses the
     * matching getter's result.
     */
    @Inject
    public StorageContext(RegistryStorageConfig storageConfig,
                          RegistryValidationStorageConfig validationConfig,
                          RegistryDatabaseConfig databaseConfig, QueryBuilder queryBuilder,
                          EdgeService edgeService,
                          LinkSupplier linkSupplier,
                          Expander expander,
                          Executors executors) {
        this.storageConfig = storageConfig;
        this.validationConfig = validationConfig;
        this.databaseConfig = databaseConfig;
        this.queryBuilder = queryBuilder;
        this.edgeService = edgeService;
        this.expander = expander;
        this.linkSupplier = linkSupplier;
        this.executors = executors;
    }

    public Executors getExecutors() {
        return executors;
    }

    public RegistryValidationStorageConfig getValidationConfig() {
        return validationConfig;
    }

    public QueryBuilder getQueryBuilder() {
        return queryBuilder;
    }

    public Expander getExpander() {
        return expander;
    }

    /**
     * Hands out the injected EdgeService under the getter name getEdgeStorage; callers reach the
     * edge service by this name.
     */
    public EdgeService getEdgeStorage() {
        return edgeService;
    }

    public LinkSupplier getLinkSupplier() {
        return linkSupplier;
    }

    public RegistryStorageConfig getStorageConfig() {
        return storageConfig;
    }

    public RegistryDatabaseConfig getDatabaseConfig() {
        return databaseConfig;
    }
}
