/*
 * Exercises DocumentMapper.validateAndConvert against the Author, Event and Book schemas of the
 * ArangoStandIn context. One shared context and mapper are started before all tests and closed
 * after them, and tests that need other validation settings start their own context in
 * try-with-resources. The cases cover unknown fields being kept or dropped, accepted and refused
 * logical-type values, values that do not fit the schema, how the only, exclude and ignore lists
 * pick what gets validated, the counters recorded per outcome, and the stub validator used when
 * validation is off.
 */
package sx.microservices.framework.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.micrometer.core.instrument.MeterRegistry;
import io.micronaut.context.ApplicationContext;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sx.microservices.framework.error.AvroException;
import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.service.schema.SchemaValidator;
import sx.microservices.framework.service.schema.impl.StubSchemaValidator;
import sx.microservices.framework.support.ArangoStandIn;

/**
 * DocumentMapper.validateAndConvert: Avro validation through DefaultAvroSchemaValidator and JsonOptionalDecoder,
 * strict output, the logical types, the validation settings.
 */
class DocumentMapperValidationTest {

    private static ApplicationContext context;
    private static DocumentMapper mapper;

    @BeforeAll
    static void start() {
        context = ArangoStandIn.start(Map.of());
        mapper = context.getBean(DocumentMapper.class);
    }

    @AfterAll
    static void stop() {
        context.close();
    }

    private static Document convert(DocumentMapper mapper, String json, String schema) {
        return mapper.validateAndConvert(json, Document.class, schema);
    }

    @Test
    void absentOptionalFieldsPassAndStrictSchemasDropUnknownOnes() {
        // Author is not strict under the default settings, so the unknown field extra stays among
        // the expands.
        Document author = convert(mapper, "{\"name\":\"Ada\",\"extra\":1}", "Author");
        assertEquals("Author", author.getSchema());
        assertEquals(Map.of("name", "Ada", "extra", 1), author.getExpands());
        assertFalse(author.isHidden());

        // Event is strict even by default, so extra is dropped while its declared title and tags
        // stay.
        Document event = convert(mapper, "{\"title\":\"T\",\"extra\":1,\"tags\":[\"a\",\"b\"]}", "Event");
        assertEquals(Map.of("title", "T", "tags", List.of("a", "b")), event.getExpands());
        assertEquals("Event", event.getSchema());
    }

    @Test
    void logicalTypesAcceptTheirFormsAndRefuseOthers() {
        // One accepted value of each logical type. big is Long.MIN_VALUE written as a string, and
        // the timestamp carries milliseconds and an offset.
        String valid = "{\"title\":\"T\",\"day\":\"2024-02-29\",\"at\":\"2024-01-02T10:11:12.123+03:00\","
                + "\"time\":\"10:11:12.123Z\",\"big\":\"-9223372036854775808\",\"millis\":4102444800000,"
                + "\"seconds\":0}";
        Document event = convert(mapper, valid, "Event");
        // Values come back in their JSON form: the date stays the same string and millis becomes a
        // Long.
        assertEquals("2024-02-29", event.getExpand("day"));
        assertEquals(4102444800000L, event.getExpand("millis"));
        assertEquals("-9223372036854775808", event.getExpand("big"));

        // Each entry is spliced into an otherwise valid Event and must be refused on its own, with
        // the entry as the failure label. For example, 2023-02-29 is not a leap day, 2024-2-1
        // lacks zero padding, the timestamp without milliseconds and the time without a zone are
        // refused, 9223372036854775808 is one past Long.MAX_VALUE, and day given as a number is
        // refused.
        for (String field : List.of("\"day\":\"2023-02-29\"", "\"day\":\"2024-2-1\"",
                "\"at\":\"2024-02-30T10:11:12.123Z\"", "\"at\":\"2024-01-02T10:11:12Z\"", "\"time\":\"10:11:12.123\"",
                "\"big\":\"9223372036854775808\"", "\"big\":\"1e3\"", "\"millis\":-1", "\"millis\":4102445000001",
                "\"seconds\":4102445001", "\"day\":5")) {
            assertThrows(AvroException.class, () -> convert(mapper, "{\"title\":\"T\"," + field + "}", "Event"), field);
        }
    }

    @Test
    void valuesThatDoNotFitTheSchemaAreRefused() {
        // Author inputs that must fail: only country and no name, name null or a number, a
        // top-level array, rating above Integer.MAX_VALUE or fractional, Avro union-wrapped values
        // such as {"int":4}, and truncated JSON.
        for (String json : List.of("{\"country\":\"x\"}", "{\"name\":null}", "{\"name\":5}", "[{\"name\":\"A\"}]",
                "{\"name\":\"A\",\"rating\":3000000000}", "{\"name\":\"A\",\"rating\":4.5}",
                "{\"name\":\"A\",\"rating\":{\"int\":4}}", "{\"name\":\"A\",\"country\":{\"string\":\"x\"}}",
                "{\"name\":")) {
            assertThrows(AvroException.class, () -> convert(mapper, json, "Author"), json);
        }
        // The message names the JSON path with its array index and the token type found; here the
        // number 1 sits at tags[1].
        AvroException tag = assertThrows(AvroException.class,
                () -> convert(mapper, "{\"title\":\"T\",\"tags\":[\"a\",1]}", "Event"));
        assertEquals("Expected string at 'tags[1]', got NUMBER", tag.getMessage());
        // In the list form, one bad document fails the whole call.
        assertThrows(AvroException.class, () -> mapper.validateAndConvert(
                List.of("{\"name\":\"A\"}", "{\"name\":1}"), Document.class, "Author"));
    }

    @Test
    void settingsChooseTheSchemasValidatedAndStrictOutput() {
        // Author is in both only and exclude, Book in both only and ignore, and Event in neither.
        try (ApplicationContext configured = ArangoStandIn.start(Map.of(
                "registry.validation.avro.schema-strict-by-default", true,
                "registry.validation.avro.schemas.only", List.of("Author", "Book"),
                "registry.validation.avro.schemas.exclude", List.of("Author"),
                "registry.validation.avro.schemas.ignore", List.of("Book")))) {
            DocumentMapper strict = configured.getBean(DocumentMapper.class);
            // Author is still validated, and because strict-by-default is on, extra is dropped,
            // even though Author is also in the exclude list.
            assertEquals(Map.of("name", "Ada"), convert(strict, "{\"name\":\"Ada\",\"extra\":1}", "Author").getExpands());
            assertThrows(AvroException.class, () -> convert(strict, "{\"name\":5}", "Author"));
            // Book (ignored) and Event (not in only) both let a numeric title through unchecked;
            // the counters below record them as ignored and excluded.
            assertEquals(Map.of("title", 5), convert(strict, "{\"title\":5}", "Book").getExpands());
            assertEquals(Map.of("title", 5), convert(strict, "{\"title\":5}", "Event").getExpands());

            // Each counter becomes "schema status count". The four conversions above give exactly
            // one count per outcome.
            Set<String> counted = configured.getBean(MeterRegistry.class).find("registry_validation").counters().stream()
                    .map(c -> c.getId().getTag("schema") + " " + c.getId().getTag("status") + " " + (int) c.count())
                    .collect(Collectors.toSet());
            assertEquals(Set.of("Author success 1", "Author fail 1", "Book ignored 1", "Event excluded 1"), counted);
        }
    }

    @Test
    void disabledValidationLetsEveryDocumentThrough() {
        try (ApplicationContext disabled = ArangoStandIn.start(Map.of("registry.validation.avro.enabled", false))) {
            // With validation disabled the SchemaValidator bean is the stub, so even a wrongly
            // typed name passes.
            assertInstanceOf(StubSchemaValidator.class, disabled.getBean(SchemaValidator.class));
            assertEquals(Map.of("name", 5), convert(disabled.getBean(DocumentMapper.class), "{\"name\":5}", "Author")
                    .getExpands());
        }
    }
}
