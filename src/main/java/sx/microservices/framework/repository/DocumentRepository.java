/*
 * Extends the document repository to handle model hierarchies: one collection holds documents of a
 * root schema and its descendant schemas. At construction it scans the registered Avro schemas
 * along their parent chains and maps each descendant's name to its Java class. On read, the
 * document's schema attribute selects the concrete class to instantiate, and the root type is used
 * when no mapping exists. The query, logging, cursor and shutdown overrides only delegate to the
 * parent.
 */
package sx.microservices.framework.repository;

import com.arangodb.ArangoCursor;
import com.arangodb.model.AqlQueryOptions;

import io.micronaut.configuration.arango.ArangoClient;
import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;

import jakarta.annotation.PreDestroy;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.avro.Schema;
import org.slf4j.Logger;

import sx.microservices.framework.config.context.RepositoryContext;
import sx.microservices.framework.error.ParameterException;
import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.model.dao.DocumentProperty;
import sx.microservices.framework.service.schema.SchemaManager;
import sx.microservices.framework.util.DocumentUtils;
import sx.microservices.framework.util.SchemaReflectionUtils;
import sx.microservices.registry.handlers.security.UserContext;

public abstract class DocumentRepository<T extends Document> extends AbstractDocumentRepository<T> {

    /**
     * Maps a schema name, keyed by DocumentUtils.asSchema of each class, to the class of a
     * descendant of the root schema. Duplicate keys make Collectors.toMap throw
     * IllegalStateException during construction.
     */
    private final Map<String, Class<? extends T>> childrenSchemaToType;

    protected DocumentRepository(ArangoClient client,
                                 RepositoryContext context,
                                 Class<T> type) {
        // The collection is taken from the schema manager, then from reflection on the type; if
        // neither has one, construction fails with ParameterException.
        super(client, context, type, DocumentUtils.asSchema(type), context.getSchemaManager()
                .getCollection(DocumentUtils.asSchema(type))
                .or(() -> SchemaReflectionUtils.getDocumentCollection(type))
                .orElseThrow(() -> new ParameterException("Collection not registered for {}: " + type)));

        SchemaManager schemaManager = context.getSchemaManager();
        this.childrenSchemaToType = getChildrenSchemaToType(DocumentUtils.asSchema(type), schemaManager);
    }

    @Deprecated
    protected DocumentRepository(ArangoClient client,
                                 RepositoryContext context,
                                 Class<T> type,
                                 String schema) {
        this(client, context, type, schema, DocumentUtils.asCollection(schema));
    }

    @Deprecated
    protected DocumentRepository(ArangoClient client,
                                 RepositoryContext context,
                                 Class<T> type,
                                 String schema,
                                 String collection) {
        super(client, context, type, schema, collection);

        SchemaManager schemaManager = context.getSchemaManager();
        // Descendants are resolved relative to the given schema name.
        this.childrenSchemaToType = getChildrenSchemaToType(schema, schemaManager);
    }

    @Override
    public <R> CompletableFuture<ArangoCursor<R>> execute(final @NonNull String query,
                                                          final @Nullable Map<String, Object> vars,
                                                          final @Nullable AqlQueryOptions options,
                                                          final @NonNull Class<R> returnType,
                                                          final @NonNull UserContext context) {
        return super.execute(query, vars, options, returnType, context);
    }

    @Override
    public <D> ArangoCursor<D> log(ArangoCursor<D> c, Logger logger, String operation, @NonNull UserContext context) {
        return super.log(c, logger, operation, context);
    }

    @Override
    public <D> List<D> collect(final ArangoCursor<D> c,
                               final Logger custom,
                               final String operation,
                               @NonNull UserContext context) {
        return super.collect(c, custom, operation, context);
    }

    @Override
    public <D> Stream<D> stream(final ArangoCursor<D> c,
                                final Logger custom,
                                final String operation,
                                @NonNull UserContext context) {
        return super.stream(c, custom, operation, context);
    }

    @Override
    public T deserializeFromMap(final Map<String, Object> documentAsMap) {
        // Documents without a schema attribute are treated as the repository's own schema.
        String schema = (String) documentAsMap.getOrDefault("schema", schema());
        Set<DocumentProperty> systemProps = DocumentProperty.unmask(documentAsMap.get("___system_properties"));
        documentAsMap.remove("___system_properties");
        Map<String, Object> deserializedDocumentAsMap = documentAsMap;
        // Deserialization walks the list in descending order, the reverse of serialization.
        for (int i = serializers.size() - 1; i >= 0; i--) {
            deserializedDocumentAsMap = serializers.get(i).deserialize(deserializedDocumentAsMap);
        }

        // An unmapped schema, or an empty map, leaves childType null, so the root type is used.
        Class<? extends T> childType = childrenSchemaToType.isEmpty()
                ? null
                : childrenSchemaToType.get(schema);

        Map<String, Object> deserialized = translate(deserializedDocumentAsMap, schema);
        T document = childType == null
                ? mapper.convertValue(deserialized, type())
                : mapper.convertValue(deserialized, childType);

        systemProps.forEach(document::addProperty);

        return document;
    }

    @Override
    @PreDestroy
    public void shutdown() {
        super.shutdown();
    }

    private Map<String, Class<? extends T>> getChildrenSchemaToType(String schemaRoot, SchemaManager schemaManager) {
        Collection<Schema> registered = schemaManager.registered();
        return registered.stream()
                .filter(s -> s.getProp("parent") != null)
                .flatMap(s -> getChildren(schemaRoot, s, schemaManager).stream())
                .collect(Collectors.toMap(DocumentUtils::asSchema, t -> t));
    }

    /**
     * Returns the class of schema if its parent chain reaches schemaRoot, otherwise an empty list.
     * For example, with Dog→Mammal→Animal and root Animal, the recursion on Mammal finds Animal as
     * its parent and returns Mammal's class. That non-empty result makes the outer call return
     * Dog's class.
     */
    private List<Class<? extends T>> getChildren(String schemaRoot, Schema schema, SchemaManager schemaManager) {
        String parentName = schema.getProp("parent");
        if (parentName == null) {
            return List.of();
        }

        // A parent name that is not registered aborts the whole scan with ParameterException.
        Schema parent = schemaManager.getSchema(parentName).orElseThrow(() -> new ParameterException("Schema not registered for: " + parentName));
        if (parent.getName().equals(schemaRoot)) {
            String javaClassName = schema.getProp("_javaClass");
            // A direct child is resolved from its _javaClass property; a class that cannot be
            // loaded yields an empty list.
            return getClassForName(javaClassName).stream().collect(Collectors.toList());
        }

        String parentParentName = parent.getProp("parent");
        // A parent without its own parent is a top-level schema other than the root, so the chain
        // ends here.
        if (parentParentName == null) {
            return List.of();
        }

        // The chain is checked upward through the parent; an empty result means the root was not
        // reached.
        List<Class<? extends T>> children = getChildren(schemaRoot, parent, schemaManager);
        if (children.isEmpty()) {
            return children;
        }

        String javaClassName = schema.getProp("_javaClass");
        // Without a _javaClass, this schema maps to no class.
        if (javaClassName == null) {
            return List.of();
        }

        return getClassForName(javaClassName).stream().collect(Collectors.toList());
    }

    /**
     * Any loading failure, including a null name, becomes an empty Optional. The cast is
     * unchecked.
     */
    @SuppressWarnings("unchecked")
    private Optional<Class<? extends T>> getClassForName(String name) {
        try {
            Class<?> type = Class.forName(name);
            return Optional.of((Class<? extends T>) type);
        } catch (Exception e) {
            return Optional.empty();
        }
    }

}
