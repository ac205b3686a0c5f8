package sx.microservices.framework.service;

import com.arangodb.ArangoCursor;
import com.arangodb.model.AqlQueryOptions;

import io.micronaut.configuration.arango.ArangoClient;
import io.micronaut.core.annotation.NonNull;

import jakarta.inject.Singleton;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sx.microservices.framework.config.database.RegistryDatabaseConfig;
import sx.microservices.framework.error.ParameterException;
import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.service.schema.SchemaManager;
import sx.microservices.framework.util.ArangoUtils;
import sx.microservices.framework.util.DocumentUtils;
import sx.microservices.framework.util.FileUtils;
import sx.microservices.registry.handlers.security.UserContext;

/**
 * <b>INFO:</b>
 * This class provides service which allows to restore hidden documents of a schema.
 * <p>
 * When recovery is requested for a schema without registered collection, a failed future with {@link ParameterException} is returned.
 */
@Singleton
public class DocumentHiddenRecoveryService {
    private static final Logger log = LoggerFactory.getLogger(DocumentHiddenRecoveryService.class);

    /**
     * The query is loaded once per instance, when the bean is constructed.
     */
    private final String query = FileUtils.getAqlFromResources("aql/core/RecoverServiceQuery.aql");

    private final SchemaManager schemaManager;
    private final ArangoClient arangoClient;
    private final RegistryDatabaseConfig config;

    /**
     * Method allows to recover hidden documents of given schema.
     * Method assumes access to document collection.
     *
     * @param schema    Schema of document to recover
     * @param ids       Collection of document ids to recover
     * @param requester Requester with scopes that allows for this operation
     * @return Completable future with amount of recovered documents
     */
    public CompletableFuture<Long> recover(@NonNull String schema, @NonNull Collection<String> ids, @NonNull UserContext requester) {
        Optional<String> collection = schemaManager.getCollection(schema);
        // An unregistered schema is reported as a failed future, not a thrown exception.
        if (collection.isEmpty()) {
            return CompletableFuture.failedFuture(new ParameterException("Schema '{}' is not registered with collection", schema));
        }

        // Map.of throws on null values, so ids and schema must be non-null here. The "@" prefix
        // marks a collection bind parameter in AQL.
        Map<String, Object> params = Map.of(
                "ids", ids,
                "recover_schema", schema,
                "@recover_collection", collection.get()
        );

        // Query options depend on both the requester and the target collection.
        AqlQueryOptions options = config.getOptions(requester, collection.get());

        try {
            // The query runs synchronously on the caller's thread. The returned future is already
            // complete.
            ArangoCursor<Long> cursor = arangoClient.db().query(query, params, options, Long.class);
            // Only the first cursor value is used. An empty cursor counts as 0 recovered
            // documents.
            Long result = ArangoUtils.stream(cursor, log, "RECOVER").findFirst().orElse(0L);
            return CompletableFuture.completedFuture(result);
        } catch (Throwable e) {
            // Database failures are thrown directly to the caller, not returned as a failed
            // future. Callers must handle both paths.
            throw ArangoUtils.getDbException(e, List.of(collection.get()));
        }
    }

    /**
     * Invokes recover(String, Collection, UserContext) for empty ids collection
     *
     * @see DocumentHiddenRecoveryService#recover(String, Collection, UserContext)
     */
    public CompletableFuture<Long> recover(@NonNull String schema, @NonNull UserContext requester) {
        // Passes an empty ids list. The effect of an empty list is decided by the AQL query.
        return recover(schema, Collections.emptyList(), requester);
    }

    /**
     * Invokes recover(String, Collection, UserContext) for schema of given type of document and empty ids collection
     *
     * @see DocumentHiddenRecoveryService#recover(String, Collection, UserContext)
     */
    public CompletableFuture<Long> recover(@NonNull Class<? extends Document> type, @NonNull UserContext requester) {
        return recover(DocumentUtils.asSchema(type), Collections.emptyList(), requester);
    }

    /**
     * Invokes recover(String, Collection, UserContext) for schema of given type of document
     *
     * @see DocumentHiddenRecoveryService#recover(String, Collection, UserContext)
     */
    public CompletableFuture<Long> recover(@NonNull Class<? extends Document> type, @NonNull Collection<String> ids, @NonNull UserContext requester) {
        return recover(DocumentUtils.asSchema(type), ids, requester);
    }

    public DocumentHiddenRecoveryService(final SchemaManager schemaManager,
                                         final ArangoClient arangoClient,
                                         final RegistryDatabaseConfig config) {
        this.schemaManager = schemaManager;
        this.arangoClient = arangoClient;
        this.config = config;
    }
}
