/*
 * Starts a context twice on one freshly named database to check how schema-declared indexes are
 * managed. After the first start creates the collections and their indexes, the test replaces the
 * author name index with a sparse non-unique one and the book TTL index with a shorter expiry,
 * then configures Note. The second start must restore the declared indexes. Further schemas then
 * check grouped, unique, sparse and nested-field indexes, and the refusal of conflicting or
 * incomplete TTL indexes.
 */
package sx.microservices.framework.service.configurator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.arangodb.ArangoDatabase;
import com.arangodb.entity.IndexEntity;
import com.arangodb.model.PersistentIndexOptions;
import com.arangodb.model.TtlIndexOptions;

import io.micronaut.configuration.arango.ArangoClient;
import io.micronaut.context.ApplicationContext;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import sx.microservices.framework.error.ParameterException;
import sx.microservices.framework.service.registry.SchemaRegistry;
import sx.microservices.framework.support.ArangoStandIn;

/**
 * Persistent and TTL indexes declared in schemas are created at start-up and brought back in step when the stored
 * ones differ.
 */
class RepositoryIndexConfiguratorTest {

    /**
     * Renders each index as its type, field list and flags, so the indexes compare as a set
     * regardless of order. Example: a unique persistent index on name becomes "persistent[name]
     * unique". sparse is shown only for persistent indexes, and a TTL index adds its expireAfter,
     * as in "ttl[expires] 3600".
     */
    private static Set<String> indexes(ArangoDatabase db, String collection) {
        return db.collection(collection).getIndexes().stream()
                .map(i -> i.getType().name() + i.getFields()
                        + (Boolean.TRUE.equals(i.getUnique()) ? " unique" : "")
                        + ("persistent".equals(i.getType().name()) && Boolean.TRUE.equals(i.getSparse()) ? " sparse" : "")
                        + (i.getExpireAfter() != null ? " " + i.getExpireAfter() : ""))
                .collect(Collectors.toSet());
    }

    /**
     * Fields a and b both name the index ab, so they share one persistent index on [a, b]; a's
     * unnamed entry with the unique option is a separate unique index on a alone.
     */
    private static final String NOTE = """
            {"type": "record", "name": "Note", "fields": [
              {"name": "a", "type": "string",
               "index": [{"type": "persistent", "name": "ab"}, {"type": "persistent", "options": ["unique"]}]},
              {"name": "b", "type": "string", "index": [{"type": "persistent", "name": "ab"}]}]}
            """;

    @Test
    void schemaIndexesAreCreatedAtStartAndKeptInStep() {
        // A random name gives this test its own database, and reusing the same map makes the
        // second context open that same database. Dashes are removed from the UUID.
        Map<String, Object> database = Map.of("arangodb.database", "test_" + UUID.randomUUID().toString().replace("-", ""));
        try (ApplicationContext context = ArangoStandIn.start(database)) {
            ArangoDatabase db = context.getBean(ArangoClient.class).db();
            // Each collection here has the primary and modified indexes; author also holds a
            // unique name index and the combined [country, rating] index declared in its schema.
            assertEquals(Set.of("primary[_key] unique", "persistent[modified]", "persistent[name] unique",
                    "persistent[country, rating]"), indexes(db, "author"));
            assertEquals(Set.of("primary[_key] unique", "persistent[modified]", "ttl[expires] 3600"), indexes(db, "book"));
            assertEquals(Set.of("primary[_key] unique", "persistent[modified]", "persistent[code] unique sparse"),
                    indexes(db, "event"));

            // Every index covering name is dropped and a sparse non-unique one is added, so the
            // stored index differs from the schema.
            for (IndexEntity index : db.collection("author").getIndexes()) {
                if (index.getFields().contains("name")) {
                    db.collection("author").deleteIndex(index.getId());
                }
            }
            db.collection("author").ensurePersistentIndex(List.of("name"), new PersistentIndexOptions().sparse(true));
            for (IndexEntity index : db.collection("book").getIndexes()) {
                if (index.getFields().contains("expires")) {
                    db.collection("book").deleteIndex(index.getId());
                }
            }
            // The same for book: the TTL index is recreated with expireAfter 60 instead of 3600.
            db.collection("book").ensureTtlIndex(List.of("expires"), new TtlIndexOptions().expireAfter(60));
            context.getBean(SchemaRegistry.class).configure(NOTE);
        }
        try (ApplicationContext context = ArangoStandIn.start(database)) {
            ArangoDatabase db = context.getBean(ArangoClient.class).db();
            // After the restart the indexes match the schema again: name is unique and not sparse,
            // and expires is back at 3600.
            assertEquals(Set.of("primary[_key] unique", "persistent[modified]", "persistent[name] unique",
                    "persistent[country, rating]"), indexes(db, "author"));
            assertEquals(Set.of("primary[_key] unique", "persistent[modified]", "ttl[expires] 3600"), indexes(db, "book"));

            SchemaRegistry registry = context.getBean(SchemaRegistry.class);
            // Configuring Note again yields the shared ab index over [a, b] and the unique index
            // on a.
            registry.configure(NOTE);
            assertEquals(Set.of("primary[_key] unique", "persistent[modified]", "persistent[a, b]", "persistent[a] unique"),
                    indexes(db, "note"));
            registry.configure("""
                    {"type": "record", "name": "Indexed", "fields": [
                      {"name": "b", "type": "string", "index": [{"type": "persistent", "name": "ab", "options": ["unique"]}]},
                      {"name": "a", "type": "string", "index": [{"type": "persistent", "name": "ab"}]},
                      {"name": "place", "type": {"type": "record", "name": "Place", "fields": [
                        {"name": "city", "type": "string", "index": [{"type": "persistent", "options": ["sparse"]}]}]}}]}
                    """);
            // The grouped index follows the order the fields are declared in, b before a, and the
            // unique option given on b applies to the whole ab index. The nested city field is
            // indexed by its dotted path place.city.
            assertEquals(Set.of("primary[_key] unique", "persistent[modified]", "persistent[b, a] unique",
                    "persistent[place.city] sparse"), indexes(db, "indexed"));

            // Two fields in one TTL index named t with different expireAfter values are refused
            // with ParameterException.
            assertThrows(ParameterException.class, () -> registry.configure("""
                    {"type": "record", "name": "Expiring", "fields": [
                      {"name": "a", "type": "long", "index": [{"type": "ttl", "name": "t", "expireAfter": 60}]},
                      {"name": "b", "type": "long", "index": [{"type": "ttl", "name": "t", "expireAfter": 70}]}]}
                    """));
            // A TTL index without expireAfter is refused; the test requires only some
            // RuntimeException.
            assertThrows(RuntimeException.class, () -> registry.configure("""
                    {"type": "record", "name": "Expiring", "fields": [
                      {"name": "a", "type": "long", "index": [{"type": "ttl"}]}]}
                    """));
        }
    }
}
