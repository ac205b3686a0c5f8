/*
 * Fills the RepositoryRegistry. setup registers every DocumentRepository bean from the application
 * context. configure creates a new SchemaRepository bean per schema and registers it in place of
 * the current entry for that name. support and discard act on SchemaRepository entries, or on
 * names with no entry, so repositories registered in setup are left alone when callers honour
 * support. Configurators that read the registry later depend on this phase having run.
 */
package sx.microservices.framework.service.configurator.impl;

import io.micronaut.context.ApplicationContext;
import io.micronaut.core.annotation.NonNull;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import org.apache.avro.Schema;
import org.slf4j.Logger;

import sx.microservices.framework.repository.DocumentRepository;
import sx.microservices.framework.repository.SchemaRepository;
import sx.microservices.framework.service.configurator.SchemaConfigurator;
import sx.microservices.framework.service.configurator.system.ConfiguratorPhase;
import sx.microservices.framework.service.registry.RepositoryRegistry;

import static java.lang.System.currentTimeMillis;
import static org.slf4j.LoggerFactory.getLogger;
import static sx.microservices.framework.util.BeanUtils.getBeanOriginal;

@Singleton
public class RepositoryConfigurator implements SchemaConfigurator {

    private final Logger logger = getLogger(getBeanOriginal(getClass()));

    private final ApplicationContext context;
    private final RepositoryRegistry repositoryRegistry;

    @Inject
    public RepositoryConfigurator(ApplicationContext context, RepositoryRegistry repositoryRegistry) {
        this.context = context;
        this.repositoryRegistry = repositoryRegistry;
    }

    @Override
    public int getOrder() {
        return ConfiguratorPhase.REPOSITORY.getOrder();
    }

    @Override
    public boolean support(@NonNull Schema schema) {
        // Examples: with no entry the result is true, so a new schema gets a repository. A
        // SchemaRepository entry gives true, so it is rebuilt. Any other registered repository
        // gives false.
        return repositoryRegistry.find(schema.getName())
                .map(r -> r instanceof SchemaRepository).orElse(true);
    }

    @Override
    public void setup() {
        var started = currentTimeMillis();
        // Every DocumentRepository bean the context knows is registered here, before any
        // per-schema configure.
        var manualRepositories = context.getBeansOfType(DocumentRepository.class);
        manualRepositories.forEach(repositoryRegistry::register);

        if (logger.isInfoEnabled()) {
            logger.info("Setup Repository AOT complete for '{}' repositories and took '{}' millis",
                    repositoryRegistry.registered().size(), currentTimeMillis() - started);
        }
    }

    @Override
    public void configure(@NonNull final Schema schema) {
        var started = currentTimeMillis();
        var schemaName = schema.getName();
        logger.trace("Configuring Repository for schema '{}'", schemaName);
        // createBean yields a new instance on each call, so a reconfigured schema never reuses the
        // previous repository object.
        var repository = context.createBean(SchemaRepository.class);
        // The current entry for the name is dropped first, so the new repository replaces it
        // rather than sitting beside it.
        repositoryRegistry.discard(schemaName);
        repositoryRegistry.register(repository);
        if (logger.isDebugEnabled()) {
            logger.debug("Repository configured for '{}' schema and took '{}' millis", schemaName, currentTimeMillis() - started);
        }
    }

    @Override
    public void discard(@NonNull final Schema schema) {
        var schemaName = schema.getName();
        // Only schema-created repositories are removed. A manually registered repository under the
        // same name stays registered.
        repositoryRegistry.find(schemaName)
                .filter(r -> r instanceof SchemaRepository)
                .ifPresent(r -> repositoryRegistry.discard(schemaName));
        logger.debug("Repository discarded for '{}' schema", schemaName);
    }
}
