/*
 * Singleton repository for EdgeDocument models stored in the edge collection "edges", with the
 * model's simple class name as its schema. It extends the base ArangoDB repository directly, so
 * none of the document serializers or system-property handling apply to it.
 */
package sx.microservices.framework.repository;

import com.arangodb.entity.CollectionType;
import com.arangodb.model.CollectionCreateOptions;
import com.arangodb.model.DocumentCreateOptions;

import io.micronaut.configuration.arango.ArangoClient;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import sx.microservices.framework.config.context.RepositoryContext;
import sx.microservices.framework.model.dao.EdgeDocument;

@Singleton
public class EdgeRepository extends AbstractArangoRepository<EdgeDocument> {
    public static final String GRAPH = "edges";

    @Inject
    public EdgeRepository(ArangoClient client, RepositoryContext config) {
        super(client, config, EdgeDocument.class,
                EdgeDocument.class.getSimpleName(),
                GRAPH);
    }

    @Override
    public CollectionCreateOptions setupCollectionOptions() {
        // The collection is created with the EDGES type and 128 index buckets. It sets no shard or
        // replication options.
        return new CollectionCreateOptions()
                .indexBuckets(128)
                .type(CollectionType.EDGES);
    }

    @Override
    protected DocumentCreateOptions setupCreateOptions() {
        // With overwrite enabled, inserting an edge whose key already exists replaces the stored
        // edge instead of failing.
        return new DocumentCreateOptions().overwrite(true);
    }

}
