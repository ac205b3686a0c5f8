/*
 * Stores and loads Document models in ArangoDB, passing each document's attribute map through a
 * chain of pluggable serializers and keeping flags, property masks and links in step with it. The
 * constructor keeps only the enabled serializers that support this schema and sorts them by order.
 * serializeToMap runs them in that order and deserializeFromMap runs them in reverse. Bulk
 * creation serializes, optionally strips keys, inserts, and writes server keys back onto the
 * caller's models. Index setup always creates the system indexes before those of the parent class.
 */
package sx.microservices.framework.repository;

import com.arangodb.entity.BaseDocument;
import com.arangodb.entity.DocumentCreateEntity;
import com.arangodb.model.CollectionCreateOptions;
import com.arangodb.model.DocumentCreateOptions;

import io.micronaut.configuration.arango.ArangoClient;
import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.util.Toggleable;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import sx.microservices.framework.config.context.RepositoryContext;
import sx.microservices.framework.config.selector.SchemaDefaultSelector;
import sx.microservices.framework.model.Link;
import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.model.dao.DocumentProperty;
import sx.microservices.framework.repository.index.PersistentIndex;
import sx.microservices.framework.util.ArangoUtils;
import sx.microservices.framework.util.DocumentUtils;

/**
 * The base document repository, applying the enabled serializers that support its schema.
 *
 * @see DocumentRepository if models have inheritance
 */
public abstract class AbstractDocumentRepository<T extends Document> extends AbstractArangoRepository<T> {
    /**
     * Enabled serializers that support schema(), in ascending getOrder; fixed at construction.
     */
    protected final List<DocumentSerializer> serializers;

    /**
     * Decides per schema whether link fields stay in the stored document.
     */
    private final SchemaDefaultSelector preserveLinkSelector;

    protected AbstractDocumentRepository(ArangoClient client,
                                         RepositoryContext context,
                                         Class<T> type) {
        // Schema and collection are both derived from the model class.
        this(client, context, type, DocumentUtils.asSchema(type), DocumentUtils.asCollection(type));
    }

    @Deprecated
    protected AbstractDocumentRepository(ArangoClient client,
                                         RepositoryContext context,
                                         Class<T> type,
                                         String schema) {
        // The collection name is derived from the given schema name, not from the class.
        this(client, context, type, schema, DocumentUtils.asCollection(schema));
    }

    protected AbstractDocumentRepository(ArangoClient client,
                                         RepositoryContext context,
                                         Class<T> type,
                                         String schema,
                                         String collection) {
        // super must run first because the serializer filter below calls schema().
        super(client, context, type, schema, collection);

        this.preserveLinkSelector = context.getPreserveLinkValues();
        this.serializers = context.getSerializers().stream()
                .filter(Toggleable::isEnabled)
                .filter(s -> s.support(schema()))
                .sorted()
                .collect(Collectors.toList());
    }

    @Deprecated
    @NonNull
    protected List<Class<? extends T>> relativeSchemas() {
        return Collections.emptyList();
    }

    @Override
    protected CollectionCreateOptions setupCollectionOptions() {
        // Sharding and replication come from the shared database configuration.
        return new CollectionCreateOptions()
                .numberOfShards(databaseConfig.getNumberOfShards())
                .replicationFactor(databaseConfig.getReplicationFactor())
                .minReplicationFactor(databaseConfig.getMinReplicationFactor());
    }

    @Override
    protected CompletableFuture<Collection<T>> createDocumentsWithOptions(final Collection<T> collection,
                                                                          final DocumentCreateOptions options) {
        List<BaseDocument> documentsPrepared = serialize(collection);
        // With user keys disallowed, keys are cleared so the server generates them.
        if (!allowUserKeys) {
            for (BaseDocument document : documentsPrepared) {
                document.setKey(null);
            }
        }

        // insertDocuments is synchronous; wrapping it in already completed futures runs it on the
        // calling thread.
        return CompletableFuture.completedFuture(documentsPrepared)
                .thenCompose(docs -> CompletableFuture.completedFuture(getCollection().insertDocuments(docs, options)))
                .thenApply(c -> {
                    // Insert errors are handed to convertCursorError tagged as a CREATE operation.
                    convertCursorError(c.getErrors(), "CREATE");
                    // Keys are matched by position: the n-th created entity's key becomes the id
                    // of the n-th input model. For example, inputs [a, b] with returned keys [k1,
                    // k2] give a.id=k1 and b.id=k2.
                    if (!allowUserKeys && c.getDocuments() instanceof List) {
                        int counter = 0;
                        List<DocumentCreateEntity<BaseDocument>> documents = (List<DocumentCreateEntity<BaseDocument>>) c.getDocuments();
                        for (T document : collection) {
                            document.setId(documents.get(counter++).getKey());
                        }
                    }

                    // Returns the caller's own models, now updated, rather than new instances.
                    return collection;
                })
                .exceptionally(e -> (Collection<T>) ArangoUtils.throwDbException(e, List.of(collection())));
    }

    @Override
    protected BaseDocument serialize(T document) {
        BaseDocument serializedDocument = super.serialize(document);
        // A null from the parent serialization passes through unchanged.
        if (serializedDocument == null) {
            return null;
        }

        // An explicit false is written only when isHidden is Boolean.FALSE; null or true leave the
        // attribute as the parent produced it.
        if (Boolean.FALSE.equals(document.isHidden())) {
            serializedDocument.addAttribute("hidden", false);
        }

        if (!document.getProperties().isEmpty()) {
            Integer mask = DocumentProperty.mask(document.getProperties());
            // A zero mask means no flags, so the attribute is omitted.
            if (mask != 0) {
                serializedDocument.addAttribute("___system_properties", mask);
            }
        }

        List<Link> links = document.getAllLinks();
        boolean areLinksPreserved = preserveLinkSelector.support(schema(), log);
        // When links are not preserved, every link's field is dropped from the stored attributes.
        if (!areLinksPreserved) {
            links.forEach(l -> serializedDocument.getProperties().remove(l.getField()));
        }
        // The internal links attribute is removed whether or not links are preserved.
        serializedDocument.getProperties().remove("___system_links");

        return serializedDocument;
    }

    @Override
    protected Map<String, Object> serializeToMap(T t) {
        Map<String, Object> document = super.serializeToMap(t);
        Map<String, Object> expandsInternal = t.getExpandsInternal();
        // Internal expands overwrite any same-named keys from the base map.
        document.putAll(expandsInternal);

        for (DocumentSerializer serializer : serializers) {
            // Each serializer receives the previous one's output. For orders [1, 5], serializer 1
            // runs first and serializer 5 second.
            document = serializer.serialize(document);
        }

        return document;
    }

    @Override
    public T deserialize(final BaseDocument document) {
        return super.deserialize(document);
    }

    @Override
    public T deserializeFromMap(final Map<String, Object> document) {
        // The flags mask is read and removed first, so the serializers and the mapper never see
        // it. The removal mutates the caller's map.
        Set<DocumentProperty> systemProps = DocumentProperty.unmask(document.get("___system_properties"));
        document.remove("___system_properties");
        Map<String, Object> deserializedDocument = document;
        // Deserialization walks the list in descending order, the reverse of serialization.
        for (int i = serializers.size() - 1; i >= 0; i--) {
            deserializedDocument = serializers.get(i).deserialize(deserializedDocument);
        }

        T t = super.deserializeFromMap(deserializedDocument);
        // Flags are restored on the model after mapping.
        systemProps.forEach(t::addProperty);

        return t;
    }

    private Collection<PersistentIndex> setupSystemIndexes() {
        String defaultCollectionName = DocumentUtils.asCollection(schema()); // it is collection default for this model
        // A collection other than the schema's default also gets an index on schema.
        return defaultCollectionName.equals(collection())
                ? List.of(PersistentIndex.on("modified"))
                : List.of(PersistentIndex.on("schema"), PersistentIndex.on("modified"));
    }

    @Override
    protected final CompletableFuture<Boolean> initializeIndexes() {
        Collection<PersistentIndex> systemIndexes = setupSystemIndexes();
        // The background flag applies only to these system indexes.
        if (config.getIndex().isSystemInBackground()) {
            systemIndexes.forEach(i -> i.inBackground(true));
        }

        // The method is final, so system indexes are always created before the parent's indexes.
        return initializeIndexes(systemIndexes).thenCompose(r -> super.initializeIndexes());
    }

}
