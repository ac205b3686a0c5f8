package sx.microservices.framework.service.schema;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.avro.Schema;

import sx.microservices.framework.error.ParameterException;
import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.util.DocumentUtils;

/**
 * The SchemaManager provides CRUD methods to handle dynamic {@link Schema} of {@link Document}.
 */
public interface SchemaManager {
    /**
     * Parses provided {@code schemaJson} and registers {@link Schema}
     * @param schemaJson schema in json format
     * @return registered schema
     */
    @NonNull
    Schema register(@NonNull final String schemaJson);

    /**
     * Deletes schema by name
     * @param schemaName SchemaName
     */
    void discard(@NonNull final String schemaName);

    /**
     * Lists all registered schemas
     * @return all registered schemas
     */
    @NonNull
    Collection<Schema> registered();

    /**
     * Lists all registered schema names
     * @return all registered schema names
     */
    @NonNull
    default Set<String> registeredSchemaNames() {
        // These are Avro simple names without namespace, so schemas that differ only by namespace
        // give one entry.
        return registered().stream().map(Schema::getName).collect(Collectors.toSet());
    }

    /**
     * Get schema by name
     * @param name Name
     * @return schema by name
     */
    Optional<Schema> getSchema(@Nullable final String name);

    /**
     * Returns all schemas linked to provided {@code collectionName}.
     * @param collectionName Collection Name
     * @return list of schemas that points to such collection
     */
    Collection<Schema> getSchemasByCollection(@Nullable final String collectionName);

    /**
     * Get collection name by {@code schemaName}
     * @param schemaName Schema Name
     * @return collection name of given {@code schemaName}
     */
    Optional<String> getCollection(@Nullable final String schemaName);

    /**
     * A missing mapping throws ParameterException. A null name reaches the message as "null".
     */
    default String getCollectionOrThrow(@Nullable final String schemaName) {
        return getCollection(schemaName).orElseThrow(() -> new ParameterException("Collection not registered for Schema: " + schemaName));
    }

    /**
     * Turns the document class into a schema name through DocumentUtils.asSchema, then uses the
     * name lookup.
     */
    default Optional<Schema> getSchema(@NonNull final Class<? extends Document> type) {
        return getSchema(DocumentUtils.asSchema(type));
    }
}
