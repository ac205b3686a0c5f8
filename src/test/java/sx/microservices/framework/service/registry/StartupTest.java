package sx.microservices.framework.service.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.arangodb.ArangoDatabase;
import com.arangodb.entity.IndexEntity;

import io.micronaut.configuration.arango.ArangoClient;
import io.micronaut.context.ApplicationContext;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import sx.microservices.framework.support.ArangoStandIn;

/**
 * The start: SchemaRegistryInitializer creates the database and runs the configurators over the test schemas.
 */
class StartupTest {

    @Test
    void startCreatesDatabaseCollectionsIndexesViewsAndStorages() {
        try (ApplicationContext context = ArangoStandIn.start(Map.of())) {
            ArangoDatabase db = context.getBean(ArangoClient.class).db();
            assertTrue(db.exists());
            for (String collection : List.of("author", "book", "edges")) {
                assertTrue(db.collection(collection).exists(), collection);
            }
            assertEquals(Set.of(List.of("modified"), List.of("name"), List.of("country", "rating")),
                    persistentIndexFields(db, "author"));
            assertTrue(db.collection("author").getIndexes().stream()
                    .anyMatch(i -> i.getFields().contains("name") && i.getUnique()));
            assertTrue(db.collection("book").getIndexes().stream()
                    .anyMatch(i -> i.getExpireAfter() != null && i.getFields().contains("expires")));
            assertTrue(db.arangoSearch("v_author").exists());
            assertEquals("title", db.arangoSearch("v_book").getProperties().getPrimarySort().iterator().next()
                    .getFieldName());

            StorageRegistry storages = context.getBean(StorageRegistry.class);
            assertNotNull(storages.findOrThrow("Author"));
            assertNotNull(storages.findOrThrow("book"));
        }
    }

    private static Set<List<String>> persistentIndexFields(ArangoDatabase db, String collection) {
        return db.collection(collection).getIndexes().stream()
                .filter(i -> "persistent".equals(i.getType().name()))
                .map(IndexEntity::getFields)
                .map(List::copyOf)
                .collect(Collectors.toSet());
    }
}
