/*
 * Runs RSQL filter strings against five Author documents in a fresh database and compares the set
 * of ids that each search returns. The context turns on the like operators through a property, and
 * start() waits for all writes before any test reads. The seed data leaves gaps on purpose: a5 has
 * no rating, a2 has no country, and a3 has an empty country. assertFound runs every filter in a
 * map and compares the whole map at once, so a single failure shows every mismatch.
 */
package sx.microservices.framework.storage.query.filter;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static sx.microservices.framework.support.TestDocuments.doc;
import static sx.microservices.framework.support.TestDocuments.failure;

import io.micronaut.context.ApplicationContext;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sx.microservices.framework.error.RsqlException;
import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.service.registry.StorageRegistry;
import sx.microservices.framework.storage.Storage;
import sx.microservices.framework.support.ArangoStandIn;
import sx.microservices.registry.handlers.security.UserContext;
import sx.microservices.registry.handlers.security.impl.UserContextImpl;

/**
 * RSQL filters of storage searches: every operator on typed and untyped fields, the value null,
 * and the field modifiers.
 */
class RsqlFilterTest {

    /**
     * A user context built from a null argument with nothing else set; every storage call in this
     * class uses it.
     */
    private static final UserContext USER = UserContextImpl.builder(null).build();

    private static ApplicationContext context;
    private static Storage<Document> authors;

    @BeforeAll
    static void start() {
        // Without the like-enabled property the =like= and =notlike= filters below are not
        // available.
        context = ArangoStandIn.start(Map.of("registry.storage.operators.like-enabled", true));
        // The create call further down is joined, so all five documents exist before any test
        // runs.
        authors = context.getBean(StorageRegistry.class).findOrThrow("Author");
        // code is not in the schema: its filters compare both the text and the number
        authors.create(List.of(
                doc("Author", "a1", "name", "Ada", "rating", 5, "country", "UK", "code", "7"),
                doc("Author", "a2", "name", "bob", "rating", 3, "code", 7),
                doc("Author", "a3", "name", " Cy ", "rating", 10, "country", ""),
                doc("Author", "a4", "name", "Dee", "rating", 7, "country", "FR"),
                doc("Author", "a5", "name", "Eve", "country", "UK")), USER).join();
    }

    @AfterAll
    static void stop() {
        context.close();
    }

    /**
     * Both sides are TreeMaps, so entry order does not matter and a failure message lists the
     * filters in sorted order.
     */
    private static void assertFound(Map<String, Set<String>> expected) {
        Map<String, Set<String>> found = new TreeMap<>();
        // Each filter runs as its own search, and its ids are collected into a set, so the order
        // of the results is ignored.
        expected.keySet().forEach(filter -> found.put(filter, authors.search(filter, USER).join().stream()
                .map(Document::getId).collect(Collectors.toSet())));
        assertEquals(new TreeMap<>(expected), found);
    }

    @Test
    void everyOperatorOnTypedAndUntypedFields() {
        // Traced results: country==null matches a2 (no field) and a3 (empty string), so an empty
        // string counts as null; code==7 matches a1's text "7" and a2's number 7.
        assertFound(Map.ofEntries(
                Map.entry("rating==5", Set.of("a1")),
                Map.entry("rating!=5", Set.of("a2", "a3", "a4", "a5")),
                Map.entry("rating>5", Set.of("a3", "a4")),
                Map.entry("rating>=5", Set.of("a1", "a3", "a4")),
                // a missing value sorts before every number
                Map.entry("rating<5", Set.of("a2", "a5")),
                Map.entry("rating<=5", Set.of("a1", "a2", "a5")),
                Map.entry("rating=in=(3,7)", Set.of("a2", "a4")),
                Map.entry("rating=out=(3,7)", Set.of("a1", "a3", "a5")),
                Map.entry("name=like=A*", Set.of("a1")),
                Map.entry("name=notlike=*e*", Set.of("a1", "a2", "a3")),
                Map.entry("name==Ada,name==bob", Set.of("a1", "a2")),
                Map.entry("country==UK;rating==5", Set.of("a1")),
                Map.entry("id=in=(a2,a3)", Set.of("a2", "a3")),
                Map.entry("code==7", Set.of("a1", "a2")),
                Map.entry("code!=7", Set.of("a3", "a4", "a5")),
                Map.entry("country==null", Set.of("a2", "a3")),
                Map.entry("country!=null", Set.of("a1", "a4", "a5")),
                Map.entry("rating==null", Set.of("a5")),
                Map.entry("rating!=null", Set.of("a1", "a2", "a3", "a4"))));
        // A value that does not fit a typed field and an unknown operator both end with an
        // RsqlException as the cause of the failed future.
        assertAll(
                () -> assertInstanceOf(RsqlException.class, failure(authors.search("rating==x", USER))),
                () -> assertInstanceOf(RsqlException.class, failure(authors.search("rating=foo=1", USER))));
    }

    @Test
    void builtFiltersDropNullAndEmptyValues() {
        // The builder drops "" from the rating list and drops the null-only country condition
        // completely, so the result equals rating=in=(3,7), which is a2 and a4.
        assertFound(Map.of(Rsql.ofField("rating").in(3, 7, "").and().field("country").in((Object) null).build(),
                Set.of("a2", "a4")));
    }

    @Test
    void fieldModifiers() {
        // Modifier arguments follow "-" (or "-_-" for regextest): substring 0-2 of "Dee" is "De",
        // and from 1 it is "ee". The trim modes strip " Cy " at both ends or at one end only. "^a"
        // matches "Ada" only when the last regextest argument is true, so that flag decides
        // whether case is ignored. Lowering and then using like finds a1 and a4.
        assertFound(Map.of(
                "modify_lower_name==ada", Set.of("a1"),
                "modify_upper_name==BOB", Set.of("a2"),
                "modify_substring_name-0-2==De", Set.of("a4"),
                "modify_substring_name-1==ee", Set.of("a4"),
                "modify_trim_name-START_AND_END==Cy", Set.of("a3"),
                "modify_trim_name-START=='Cy '", Set.of("a3"),
                "modify_trim_name-END==' Cy'", Set.of("a3"),
                "modify_regextest_name-_-^a-_-true==true", Set.of("a1"),
                "modify_regextest_name-_-^a-_-false==true", Set.of(),
                "modify_lower_name=like=*d*", Set.of("a1", "a4")));
    }
}
