/*
 * Bundles the collaborators a repository needs (repository and database configuration, schema
 * manager, executors, document serializers, filter and result parsers, and a JSON mapper) into one
 * singleton that hands each out through a getter. The constructor reads only the
 * preserve-link-values selector from the storage configuration and keeps its own copy of the
 * injected mapper, set to leave null fields out of JSON. Every getter returns the stored instance
 * itself, so these objects are shared by all holders of this context.
 */
package sx.microservices.framework.config.context;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.List;

import sx.microservices.framework.config.Executors;
import sx.microservices.framework.config.database.RegistryDatabaseConfig;
import sx.microservices.framework.config.repository.RegistryRepositoryConfig;
import sx.microservices.framework.config.selector.SchemaDefaultSelector;
import sx.microservices.framework.config.storage.RegistryStorageConfig;
import sx.microservices.framework.repository.DocumentSerializer;
import sx.microservices.framework.service.schema.SchemaManager;
import sx.microservices.framework.storage.query.filter.FilterParser;
import sx.microservices.framework.storage.query.result.ResultParser;

@Singleton
public class RepositoryContext {

    private final RegistryRepositoryConfig config;
    private final RegistryDatabaseConfig databaseConfig;
    /**
     * Read once from the storage configuration at construction; only this selector is kept, not
     * the storage configuration itself.
     */
    private final SchemaDefaultSelector preserveLinkValues;
    private final List<DocumentSerializer> serializers;
    private final SchemaManager schemaManager;
    private final Executors executors;
    private final ObjectMapper mapper;
    private final FilterParser filterParser;
    private final ResultParser resultParser;


    @Inject
    public RepositoryContext(RegistryRepositoryConfig config,
                             RegistryDatabaseConfig databaseConfig,
                             RegistryStorageConfig storageConfig,
                             SchemaManager schemaManager,
                             ObjectMapper mapper,
                             Executors executors,
                             List<DocumentSerializer> serializers,
                             FilterParser filterParser,
                             ResultParser resultParser) {
        this.preserveLinkValues = storageConfig.getPreserveLinkValues();
        this.databaseConfig = databaseConfig;
        this.schemaManager = schemaManager;
        this.serializers = serializers;
        this.executors = executors;
        // Copying first means the NON_NULL setting below applies only to this context's mapper and
        // leaves the injected mapper unchanged; setting inclusion on the injected one directly
        // would change JSON output for every other user of that mapper.
        this.mapper = mapper.copy();
        this.filterParser = filterParser;
        this.resultParser = resultParser;
        this.config = config;
        this.mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
    }

    public SchemaDefaultSelector getPreserveLinkValues() {
        return preserveLinkValues;
    }

    public FilterParser getFilterParser() {
        return filterParser;
    }

    public ResultParser getResultParser() {
        return resultParser;
    }

    /**
     * Returns the same copied mapper on each call, so changing its settings affects every caller
     * of this context.
     */
    public ObjectMapper getMapper() {
        return mapper;
    }

    public SchemaManager getSchemaManager() {
        return schemaManager;
    }

    public Executors getExecutors() {
        return executors;
    }

    public List<DocumentSerializer> getSerializers() {
        return serializers;
    }

    public RegistryDatabaseConfig getDatabaseConfig() {
        return databaseConfig;
    }

    public RegistryRepositoryConfig getConfig() {
        return config;
    }
}
