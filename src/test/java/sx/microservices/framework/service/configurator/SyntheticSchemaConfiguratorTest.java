package sx.microservices.framework.service.configurator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.micronaut.configuration.arango.ArangoClient;
import io.micronaut.context.ApplicationContext;

import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;
import org.junit.jupiter.api.Test;

import sx.microservices.framework.error.AvroException;
import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.service.DocumentMapper;
import sx.microservices.framework.service.registry.StorageRegistry;
import sx.microservices.framework.service.schema.SchemaManager;
import sx.microservices.framework.storage.Storage;
import sx.microservices.framework.support.ArangoStandIn;
import sx.microservices.registry.handlers.security.impl.UserContextImpl;

/**
 * Order, a Document subclass with no schema file, gets a generated schema, its collection and a storage.
 */
class SyntheticSchemaConfiguratorTest {

    @Test
    void documentClassWithoutSchemaGetsASyntheticOne() {
        try (ApplicationContext context = ArangoStandIn.start(Map.of())) {
            Schema schema = context.getBean(SchemaManager.class).getSchema(Order.class).orElseThrow();
            assertEquals("true", schema.getProp("_synthetic"));
            assertEquals(Order.class.getName(), schema.getProp("_javaClass"));
            assertEquals("orders", schema.getProp("collection"));
            // The list comparison checks order, so the three common fields must come before
            // Order's own two, and a schema generated with the fields in another order fails here.
            assertEquals(List.of("id", "modified", "schema", "number", "quantity"),
                    schema.getFields().stream().map(Schema.Field::name).toList());
            assertTrue(schema.getField("quantity").schema().isNullable());
            assertTrue(context.getBean(ArangoClient.class).db().collection("orders").exists());

            DocumentMapper mapper = context.getBean(DocumentMapper.class);
            Order order = mapper.validateAndConvert("{\"number\":\"n1\"}", Order.class);
            assertEquals("n1", order.getNumber());
            // The document above gave only a number, so quantity may be absent; here quantity is
            // present as the string "2" and validation rejects it, so its type is not a string.
            assertThrows(AvroException.class, () -> mapper.validateAndConvert("{\"quantity\":\"2\"}", Order.class));

            var user = UserContextImpl.builder(null).build();
            // The storage is looked up by the class's simple name, while the collection name comes
            // from the schema's "collection" value.
            Storage<Document> storage = context.getBean(StorageRegistry.class).findOrThrow("Order");
            Document created = storage.create(order, user).join();
            assertEquals("n1", storage.findOrThrow(created.getId(), user).join().getExpand("number"));
            // Counting the raw collection shows that the create went into "orders" and that the
            // one document made above is its only document.
            assertEquals(1L, context.getBean(ArangoClient.class).db().collection("orders").count().getCount());
        }
    }
}
