/*
 * Follows the ArangoSearch view v_article through a schema's life: the view built from
 * avro/Article.avsc at startup, edits passed to SchemaRegistry.configure at run time, and a second
 * context on the same database. One Article document is stored first and kept, and fulltext counts
 * on it show which fields and analyzers the view holds at each step. The steps run in order and
 * share state: each configure builds on the edited JSON before it, and the database name is kept
 * so that the restart sees the same data.
 */
package sx.microservices.framework.service.configurator.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.arangodb.ArangoDatabase;
import com.arangodb.entity.arangosearch.ArangoSearchPropertiesEntity;
import com.arangodb.entity.arangosearch.FieldLink;
import com.arangodb.entity.arangosearch.PrimarySort;

import io.micronaut.configuration.arango.ArangoClient;
import io.micronaut.context.ApplicationContext;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletionException;

import org.junit.jupiter.api.Test;

import sx.microservices.framework.error.AvroException;
import sx.microservices.framework.error.ViewException;
import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.service.registry.SchemaRegistry;
import sx.microservices.framework.service.registry.StorageRegistry;
import sx.microservices.framework.storage.Storage;
import sx.microservices.framework.support.ArangoStandIn;
import sx.microservices.registry.handlers.security.UserContext;
import sx.microservices.registry.handlers.security.impl.UserContextImpl;

/**
 * The schema's fulltext fields and primary sort make the view v_article; a changed schema, given to
 * SchemaRegistry.configure at run time or read from avro/ at a restart, changes it.
 */
class ViewConfigurationTest {

    private static final UserContext USER = UserContextImpl.builder(null).build();
    /**
     * Link fields of the startup view as dotted paths, each mapped to the List.toString form of
     * its analyzers, which is the form fields produces; meta.tag is the tag field nested in meta.
     */
    private static final Map<String, String> SCHEMA_VIEW = Map.of(
            "title", "[text_en]", "body", "[text_ru]", "code", "[identity]", "meta.tag", "[text_en]");

    @Test
    void schemaChangesReachTheView() throws IOException {
        String json;
        // The resource is read as UTF-8 text so that it can be edited by plain string replacement
        // below; it is never parsed here.
        try (InputStream in = getClass().getResourceAsStream("/avro/Article.avsc")) {
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String database;
        try (ApplicationContext context = ArangoStandIn.start(Map.of())) {
            // The generated database name is kept so that the second context can find the stored
            // article and the view again.
            database = context.getProperty("arangodb.database", String.class).orElseThrow();
            ArangoDatabase db = context.getBean(ArangoClient.class).db();
            SchemaRegistry schemas = context.getBean(SchemaRegistry.class);
            assertEquals(SCHEMA_VIEW, fields(db));
            assertEquals("title desc", sort(db));

            Document article = Document.create("Article");
            article.setExpand("title", "Winter Tales");
            article.setExpand("body", "Зимняя сказка");
            article.setExpand("code", "Red Fox");
            article.setExpand("meta", Map.of("tag", "tale"));
            storage(context, "Article").create(article, USER).join();
            // The identity analyzer indexes "Red Fox" as one whole value, so the token fox does
            // not match and the count is 0.
            assertEquals(0L, count(context, "code=search=fox"));

            // links changed: code gets text_en, body leaves the view
            String relinked = json.replace("[\"identity\"]", "[\"text_en\"]")
                    .replace("\"index\": [{\"type\": \"fulltext\", \"options\": [\"text_ru\"]}]", "\"index\": []");
            // Both replacements must match the resource's exact text; if Article.avsc is
            // reformatted, the replacements change nothing and the assertions below fail instead
            // of showing the edit.
            schemas.configure(relinked);
            assertEquals(Map.of("title", "[text_en]", "code", "[text_en]", "meta.tag", "[text_en]"), fields(db));
            assertEquals("title desc", sort(db));
            // The article stored before the change is now found: text_en splits and lowercases
            // "Red Fox" into tokens, and the existing document is indexed under the new links.
            assertEquals(1L, count(context, "code=search=fox"));
            // body no longer has a link, so the word is not found even though the stored document
            // still holds it.
            assertEquals(0L, count(context, "body=search=сказка"));

            // primary sort changed: the view is made anew with the same links
            schemas.configure(relinked.replace("\"desc\"", "\"asc\""));
            // The count that follows shows that the view rebuilt for the new sort kept code's
            // text_en link and indexed the existing article again.
            assertEquals("title asc", sort(db));
            assertEquals(1L, count(context, "code=search=fox"));

            // a schema without fulltext fields gets no view: a fulltext query on it names the missing view
            schemas.configure("{\"type\": \"record\", \"name\": \"Plain\", \"fields\": [{\"name\": \"a\", \"type\": \"string\"}]}");
            // Views are named "v_" plus the lowercased schema name, as v_article is for Article.
            assertFalse(db.arangoSearch("v_plain").exists());
            // The failure surfaces inside the future, so join wraps the ViewException in a
            // CompletionException.
            CompletionException e = assertThrows(CompletionException.class,
                    () -> storage(context, "Plain").count(null, "a=search=x", USER).join());
            assertInstanceOf(ViewException.class, e.getCause());

            // a view that cannot be made (a collection has its name) is logged and the schema still gets its storage
            schemas.configure("{\"type\": \"record\", \"name\": \"Clash\", \"collection\": \"v_target\", "
                    + "\"fields\": [{\"name\": \"a\", \"type\": \"string\"}]}");
            // Clash is configured first so that a collection named v_target already exists when
            // Target, which has a fulltext field, needs that name for its view; swapping the two
            // calls removes the clash.
            schemas.configure("{\"type\": \"record\", \"name\": \"Target\", \"fields\": [{\"name\": \"a\", "
                    + "\"type\": \"string\", \"index\": [{\"type\": \"fulltext\", \"options\": [\"text_en\"]}]}]}");
            // configure returned without throwing and the storage answers, so a view that fails to
            // build does not stop the schema from getting its storage.
            assertEquals(0L, storage(context, "Target").count(USER).join());

            // a fulltext entry needs its analyzer; a primary sort is "asc" or "desc"
            String bad = "{\"type\": \"record\", \"name\": \"Bad\", \"fields\": [{\"name\": \"a\", \"type\": \"string\", %s}]}";
            // A fulltext entry without options is refused with IllegalArgumentException; the
            // primary sort value is case-sensitive, so upper-case "ASC" is refused with
            // AvroException.
            assertThrows(IllegalArgumentException.class,
                    () -> schemas.configure(String.format(bad, "\"index\": [{\"type\": \"fulltext\"}]")));
            assertThrows(AvroException.class, () -> schemas.configure(String.format(bad, "\"primarySort\": \"ASC\"")));
        }
        // a restart on the same database reads avro/Article.avsc again and puts its view back
        try (ApplicationContext context = ArangoStandIn.start(Map.of("arangodb.database", database))) {
            ArangoDatabase db = context.getBean(ArangoClient.class).db();
            // The view matches the resource's links and sort again, undoing the run-time edits
            // made in the first context.
            assertEquals(SCHEMA_VIEW, fields(db));
            assertEquals("title desc", sort(db));
            assertEquals(0L, count(context, "code=search=fox"));
            // In RSQL ';' joins conditions with and: code must equal the whole identity value "Red
            // Fox", and text_ru on body finds the word inside "Зимняя сказка", so the one stored
            // article still counts.
            assertEquals(1L, count(context, "code==\"Red Fox\";body=search=сказка"));
        }
    }

    private static Storage<Document> storage(ApplicationContext context, String schema) {
        return context.getBean(StorageRegistry.class).findOrThrow(schema);
    }

    private static long count(ApplicationContext context, String fulltext) {
        // Every count runs against the Article storage, whatever schema the current step
        // configures.
        return storage(context, "Article").count(null, fulltext, USER).join();
    }

    /** The linked fields of the view's one link, as dotted paths, with their analyzers. */
    private static Map<String, String> fields(ArangoDatabase db) {
        // Only v_article is read; every link must be named "article", so any other collection
        // linked into the view fails the assertion.
        ArangoSearchPropertiesEntity properties = db.arangoSearch("v_article").getProperties();
        Map<String, String> fields = new TreeMap<>();
        properties.getLinks().forEach(link -> {
            assertEquals("article", link.getName());
            link.getFields().forEach(field -> collect("", field, fields));
        });
        return fields;
    }

    private static void collect(String prefix, FieldLink field, Map<String, String> fields) {
        // Only leaves are recorded: a field with nested fields adds its children under a "name."
        // prefix and not its own analyzers, so meta appears only as meta.tag.
        if (field.getFields().isEmpty()) {
            fields.put(prefix + field.getName(), field.getAnalyzers().toString());
        }
        field.getFields().forEach(child -> collect(prefix + field.getName() + ".", child, fields));
    }

    private static String sort(ArangoDatabase db) {
        // Only the first primary-sort entry is read, and all schemas checked here use title for
        // it.
        PrimarySort sort = db.arangoSearch("v_article").getProperties().getPrimarySort().iterator().next();
        return sort.getFieldName() + (sort.getAscending() ? " asc" : " desc");
    }
}
