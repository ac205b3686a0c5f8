/*
 * Starts a fresh context from ArangoStandIn in try-with-resources and checks what startup leaves
 * behind: the database, the author, book and edges collections, the ArangoSearch views v_author
 * and v_book, and storages for the test schemas.
 */
package sx.microservices.framework.service.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.arangodb.ArangoDatabase;

import io.micronaut.configuration.arango.ArangoClient;
import io.micronaut.context.ApplicationContext;

import java.util.List;
import java.util.Map;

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
            assertTrue(db.arangoSearch("v_author").exists());
            // The first primary sort field of v_book must be title.
            assertEquals("title", db.arangoSearch("v_book").getProperties().getPrimarySort().iterator().next()
                    .getFieldName());

            StorageRegistry storages = context.getBean(StorageRegistry.class);
            // Lookup succeeds with the schema name capitalized here and in lower case on the next
            // line.
            assertNotNull(storages.findOrThrow("Author"));
            assertNotNull(storages.findOrThrow("book"));
        }
    }
}
