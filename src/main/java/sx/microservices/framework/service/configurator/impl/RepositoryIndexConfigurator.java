/*
 * Creates persistent indexes for schemas whose registered repository is a SchemaRepository.
 * configure collects Index definitions from every injected "repositoryIndex" extractor and passes
 * them all to that repository's initializeIndexes. It then waits for the result unless the index
 * configuration asks for custom indexes in the background. It reads repositories from the
 * registry, so they must be registered before it runs. discard does nothing, so indexes remain
 * after a schema is discarded.
 */
package sx.microservices.framework.service.configurator.impl;

import io.micronaut.core.annotation.NonNull;

import jakarta.inject.Inject;
import jakarta.inject.Named;
import jakarta.inject.Singleton;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.avro.Schema;
import org.slf4j.Logger;

import sx.microservices.framework.config.repository.RegistryRepositoryConfig;
import sx.microservices.framework.repository.SchemaRepository;
import sx.microservices.framework.repository.index.Index;
import sx.microservices.framework.service.configurator.SchemaConfigurator;
import sx.microservices.framework.service.configurator.system.ConfiguratorPhase;
import sx.microservices.framework.service.registry.RepositoryRegistry;
import sx.microservices.framework.service.schema.SchemaExtractor;

import static java.lang.System.currentTimeMillis;
import static org.slf4j.LoggerFactory.getLogger;
import static sx.microservices.framework.util.BeanUtils.getBeanOriginal;

@Singleton
public class RepositoryIndexConfigurator implements SchemaConfigurator {

    private final Logger logger = getLogger(getBeanOriginal(getClass()));

    private final RepositoryRegistry repositoryRegistry;
    private final RegistryRepositoryConfig repositoryConfig;
    /**
     * Extractor list order decides the order in which their indexes are concatenated.
     */
    private final List<SchemaExtractor<Index>> extractors;

    @Inject
    public RepositoryIndexConfigurator(RepositoryRegistry repositoryRegistry,
                                       RegistryRepositoryConfig repositoryConfig,
                                       @Named("repositoryIndex") List<SchemaExtractor<Index>> indexExtractors
    ) {
        this.repositoryRegistry = repositoryRegistry;
        this.repositoryConfig = repositoryConfig;
        this.extractors = indexExtractors;
    }

    @Override
    public int getOrder() {
        return ConfiguratorPhase.REPOSITORY.after(10);
    }

    @Override
    public boolean support(@NonNull Schema schema) {
        // Unlike RepositoryConfigurator, a schema with no registered repository gives false here,
        // because there is nothing to index.
        return repositoryRegistry.find(schema.getName())
                .map(r -> r instanceof SchemaRepository).orElse(false);
    }

    @Override
    public void configure(@NonNull Schema schema) {
        var schemaName = schema.getName();
        logger.trace("Configuring Persistent Indexes for schema '{}'", schemaName);
        var started = currentTimeMillis();

        // The SchemaRepository check is repeated, so a direct configure call for any other
        // repository, or for a missing one, creates no indexes.
        repositoryRegistry.find(schemaName)
                .filter(repository -> repository instanceof SchemaRepository)
                .ifPresent(repository -> {
                    // Each extractor's result is appended in turn. Extractors that find nothing
                    // add nothing, and an empty list is still passed on.
                    var indexes = extractors.stream()
                            .flatMap(e -> e.extract(schema).stream())
                            .collect(Collectors.toList());

                    var indexFuture = ((SchemaRepository) repository).initializeIndexes(indexes);
                    // In foreground mode, join blocks configure until the indexes exist and
                    // rethrows a failure as a CompletionException. In background mode configure
                    // returns at once, and a failure is not observed here.
                    if (!repositoryConfig.getIndex().isCustomInBackground()) {
                        indexFuture.join();
                    }
                });
        if (logger.isDebugEnabled()) {
            logger.debug("Persistent Indexes configured for '{}' schema and took '{}' millis", schemaName, currentTimeMillis() - started);
        }
    }

    @Override
    public void discard(@NonNull Schema schema) {
    }
}
