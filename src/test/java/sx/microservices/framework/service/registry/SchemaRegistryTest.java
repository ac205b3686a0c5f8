/*
 * Checks schema handling in a context started by ArangoStandIn with no overrides. Every registered
 * schema must begin with the id, modified and schema fields. SchemaRegistry.configure adds or
 * replaces a schema at runtime, and discard removes it together with its collection mapping,
 * storage and repository. Both tests share the static context, registry and schema manager, so a
 * schema configured in one test stays registered for the rest of the class unless it is discarded.
 */
package sx.microservices.framework.service.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.micronaut.configuration.arango.ArangoClient;
import io.micronaut.context.ApplicationContext;

import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.SchemaParseException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sx.microservices.framework.error.AvroException;
import sx.microservices.framework.error.ParameterException;
import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.service.DocumentMapper;
import sx.microservices.framework.service.schema.SchemaManager;
import sx.microservices.framework.storage.Storage;
import sx.microservices.framework.support.ArangoStandIn;
import sx.microservices.registry.handlers.security.impl.UserContextImpl;

/**
 * Schemas get their system fields (SystemFieldSchemaMutator), and SchemaRegistry.configure/discard add and drop a
 * schema while the application runs.
 */
class SchemaRegistryTest {

    private static ApplicationContext context;
    private static SchemaRegistry registry;
    private static SchemaManager schemas;

    @BeforeAll
    static void start() {
        context = ArangoStandIn.start(Map.of());
        registry = context.getBean(SchemaRegistry.class);
        schemas = context.getBean(SchemaManager.class);
    }

    @AfterAll
    static void stop() {
        context.close();
    }

    private static List<String> fieldNames(Schema schema) {
        return schema.getFields().stream().map(Schema.Field::name).toList();
    }

    @Test
    void everySchemaStartsWithIdModifiedAndSchemaFields() {
        for (Schema schema : schemas.registered()) {
            // The schema name is the assertion message, so a failure names the offending schema.
            assertEquals(List.of("id", "modified", "schema"), fieldNames(schema).subList(0, 3), schema.getName());
            // The schema field's default value is the schema's own name.
            assertEquals(schema.getName(), schema.getField("schema").defaultVal());
        }
        assertEquals(List.of("id", "modified", "schema", "name", "country", "rating", "born"),
                fieldNames(schemas.getSchema("author").orElseThrow()));

        // The input declares id as int, modified as string, and extra hidden and ___links fields.
        // The expected result below shows those two fields dropped, id, modified and schema placed
        // first, and label kept as the only own field.
        registry.configure("{\"type\":\"record\",\"name\":\"System\",\"fields\":[{\"name\":\"id\",\"type\":\"int\"},"
                + "{\"name\":\"hidden\",\"type\":\"boolean\"},{\"name\":\"___links\",\"type\":\"string\"},"
                + "{\"name\":\"label\",\"type\":\"string\"},{\"name\":\"modified\",\"type\":\"string\"}]}");
        Schema mutated = schemas.getSchema("System").orElseThrow();
        assertEquals(List.of("id", "modified", "schema", "label"), fieldNames(mutated));
        // id is retyped from the given int to string, and modified from string to long.
        assertEquals(Schema.Type.STRING, mutated.getField("id").schema().getType());
        assertEquals(Schema.Type.LONG, mutated.getField("modified").schema().getType());
    }

    @Test
    void configureAddsASchemaAndDiscardDropsIt() {
        String note = "{\"type\":\"record\",\"name\":\"Note\",\"fields\":[{\"name\":\"text\",\"type\":\"string\"}]}";
        // A user built with a null argument, passed to the storage calls below.
        var user = UserContextImpl.builder(null).build();
        var mapper = context.getBean(DocumentMapper.class);
        var storages = context.getBean(StorageRegistry.class);
        var repositories = context.getBean(RepositoryRegistry.class);

        registry.configure(note);
        // Configuring the schema also creates its collection, named note.
        assertTrue(context.getBean(ArangoClient.class).db().collection("note").exists());
        Storage<Document> storage = storages.findOrThrow("Note");
        Document created = storage.create(mapper.validateAndConvert("{\"text\":\"hi\"}", Document.class, "Note"),
                user).join();
        assertEquals("hi", storage.findOrThrow(created.getId(), user).join().getExpand("text"));
        // A number in the string field fails Avro validation.
        assertThrows(AvroException.class, () -> mapper.validateAndConvert("{\"text\":1}", Document.class, "Note"));

        // Configuring the same record name again replaces the schema; with text now an int, the
        // input refused above is accepted.
        registry.configure(note.replace("\"string\"", "\"int\""));
        assertEquals(1, mapper.validateAndConvert("{\"text\":1}", Document.class, "Note").getExpand("text"));
        // The collection maps to exactly one schema, the replacement, so the earlier version is
        // not kept alongside it.
        assertEquals(List.of(schemas.getSchema("Note").orElseThrow()), List.copyOf(schemas.getSchemasByCollection("note")));

        // discard takes the collection name. Afterwards the schema, its collection mapping,
        // storage and repository are all gone, and findOrThrow raises ParameterException instead
        // of returning a value.
        registry.discard("note");
        assertTrue(schemas.getSchema("Note").isEmpty());
        assertTrue(schemas.getSchemasByCollection("note").isEmpty());
        assertTrue(storages.find("Note").isEmpty());
        assertTrue(repositories.find("Note").isEmpty());
        assertThrows(ParameterException.class, () -> storages.findOrThrow("Note"));
        // Discarding a name that was never configured throws nothing.
        registry.discard("Unknown");

        // Truncated JSON fails in Avro parsing.
        assertThrows(SchemaParseException.class, () -> registry.configure("{\"type\":\"record\""));
        // A link field whose target schema None is not registered is refused with
        // ParameterException.
        assertThrows(ParameterException.class, () -> registry.configure("{\"type\":\"record\",\"name\":\"Linked\","
                + "\"fields\":[{\"name\":\"to\",\"type\":\"string\",\"link\":{\"type\":\"outgoing\",\"schema\":\"None\"}}]}"));
    }
}
