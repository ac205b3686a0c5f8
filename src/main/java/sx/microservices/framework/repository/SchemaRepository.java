/*
 * Binds the generic document repository to the schema selected by the configurator phase, so each
 * injection point gets a repository over that schema's collection. Instances are prototype-scoped
 * and are created only when ConfiguratorPhaseCondition allows. Every overridden call is forwarded
 * unchanged to AbstractDocumentRepository.
 */
package sx.microservices.framework.repository;

import com.arangodb.ArangoCursor;
import com.arangodb.model.AqlQueryOptions;

import io.micronaut.configuration.arango.ArangoClient;
import io.micronaut.context.annotation.Prototype;
import io.micronaut.context.annotation.Requires;
import io.micronaut.core.annotation.NonNull;

import jakarta.annotation.PreDestroy;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import org.slf4j.Logger;

import sx.microservices.framework.config.context.RepositoryContext;
import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.service.configurator.system.ConfiguratorPhaseCondition;
import sx.microservices.framework.service.configurator.system.ConfiguratorPhaseContext;
import sx.microservices.framework.service.schema.SchemaManager;
import sx.microservices.registry.handlers.security.UserContext;

/**
 * Repository implementation wrapper for Micronaut
 */
@Requires(condition = ConfiguratorPhaseCondition.class)
@Prototype
public class SchemaRepository extends AbstractDocumentRepository<Document> {

    SchemaRepository(
            final ArangoClient client,
            final RepositoryContext config,
            final ConfiguratorPhaseContext context,
            final SchemaManager schemaManager
    ) {
        // The schema name from the phase context serves both as the repository's schema and as the
        // key for looking up its collection in SchemaManager, so the manager must already know
        // that collection when the bean is created.
        super(client, config, Document.class, context.getSchema().getName(), schemaManager.getCollectionOrThrow(context.getSchema().getName()));
    }

    @Override
    public <R> CompletableFuture<ArangoCursor<R>> execute(String query, Map<String, Object> variables, AqlQueryOptions options, Class<R> returnType, UserContext context) {
        return super.execute(query, variables, options, returnType, context);
    }

    @Override
    public <D> ArangoCursor<D> log(ArangoCursor<D> c, Logger logger, String operation, @NonNull UserContext context) {
        return super.log(c, logger, operation, context);
    }

    @Override
    public <D> List<D> collect(ArangoCursor<D> c, Logger logger, String operation, @NonNull UserContext context) {
        return super.collect(c, logger, operation, context);
    }

    @Override
    public <D> Stream<D> stream(ArangoCursor<D> c, Logger logger, String operation, @NonNull UserContext context) {
        return super.stream(c, logger, operation, context);
    }

    @Override
    @PreDestroy
    public void shutdown() {
        super.shutdown();
    }

}
