/*
 * Collects what a graph traversal needs (schema manager, database configuration, repository
 * registry, edge repository, the filter, sort, limit and result parsers, link supplier, executors
 * and metrics service) into one singleton. The container builds it through its bean definition,
 * which resolves the eleven constructor arguments by position. The getters then return those same
 * instances unchanged. It holds no state beyond these final references, so the object is fixed
 * once built.
 */
package sx.microservices.framework.config.context;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import sx.microservices.framework.config.Executors;
import sx.microservices.framework.config.database.RegistryDatabaseConfig;
import sx.microservices.framework.repository.EdgeRepository;
import sx.microservices.framework.service.MetricsService;
import sx.microservices.framework.service.link.LinkSupplier;
import sx.microservices.framework.service.registry.RepositoryRegistry;
import sx.microservices.framework.service.schema.SchemaManager;
import sx.microservices.framework.storage.query.filter.FilterParser;
import sx.microservices.framework.storage.query.limit.LimitParser;
import sx.microservices.framework.storage.query.result.ResultParser;
import sx.microservices.framework.storage.query.sorting.SortParser;

/**
 * Singleton scope gives one instance per bean context, shared by every class that injects it.
 */
@Singleton
public class TraversalContext {


    private final SchemaManager schemaManager;
    private final RegistryDatabaseConfig databaseConfig;
    private final RepositoryRegistry repositoryRegistry;
    private final EdgeRepository edgeRepository;
    private final FilterParser filterParser;
    private final SortParser sortParser;
    private final LimitParser limitParser;
    private final ResultParser resultParser;
    private final LinkSupplier linkSupplier;
    private final Executors executors;
    private final MetricsService metricsService;

    /**
     * The bean definition fetches arguments 0 to 10 in exactly this parameter order and casts each
     * to the expected type. Adding, removing or reordering parameters therefore needs the
     * definition's argument list to match, or construction breaks.
     */
    @Inject
    public TraversalContext(SchemaManager schemaManager,
                            RegistryDatabaseConfig databaseConfig,
                            RepositoryRegistry repositoryRegistry,
                            EdgeRepository edgeRepository,
                            FilterParser filterParser,
                            SortParser sortParser,
                            LimitParser limitParser,
                            ResultParser resultParser,
                            LinkSupplier linkSupplier,
                            Executors executors,
                            MetricsService metricsService) {
        this.schemaManager = schemaManager;
        this.databaseConfig = databaseConfig;
        this.repositoryRegistry = repositoryRegistry;
        this.edgeRepository = edgeRepository;
        this.filterParser = filterParser;
        this.sortParser = sortParser;
        this.limitParser = limitParser;
        this.resultParser = resultParser;
        this.linkSupplier = linkSupplier;
        this.executors = executors;
        this.metricsService = metricsService;
    }

    public MetricsService getMetricsService() {
        return metricsService;
    }

    public SchemaManager getSchemaManager() {
        return schemaManager;
    }

    public Executors getExecutors() {
        return executors;
    }

    public LinkSupplier getLinkSupplier() {
        return linkSupplier;
    }

    public RegistryDatabaseConfig getDatabaseConfig() {
        return databaseConfig;
    }

    public RepositoryRegistry getRepositoryRegistry() {
        return repositoryRegistry;
    }

    public EdgeRepository getEdgeRepository() {
        return edgeRepository;
    }

    public FilterParser getFilterParser() {
        return filterParser;
    }

    public SortParser getSortParser() {
        return sortParser;
    }

    public LimitParser getLimitParser() {
        return limitParser;
    }

    public ResultParser getResultParser() {
        return resultParser;
    }
}
