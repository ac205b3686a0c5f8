/*
 * Exercises Storage for the Author and book schemas under default settings: create, save, update,
 * find, search, count, exist, paging, hiding, deletion, recovery, unlink and transactions. One
 * context started by ArangoStandIn is shared by every test. Each test uses fresh UUID keys, and
 * country values built from them, so documents left by other tests never match its filters.
 * Results are checked through the storages and also directly in the database with stored. failure
 * yields the Throwable a failing call ends with, so exception types are matched with
 * assertInstanceOf.
 */
package sx.microservices.framework.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sx.microservices.framework.support.TestDocuments.doc;
import static sx.microservices.framework.support.TestDocuments.failure;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import com.arangodb.ArangoDatabase;

import io.micronaut.configuration.arango.ArangoClient;
import io.micronaut.context.ApplicationContext;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

import sx.microservices.framework.error.AvroException;
import sx.microservices.framework.error.BusinessLogicException;
import sx.microservices.framework.error.DatabaseConstraintException;
import sx.microservices.framework.error.NotFoundException;
import sx.microservices.framework.error.ParameterException;
import sx.microservices.framework.error.RsqlException;
import sx.microservices.framework.error.UnprocessableException;
import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.repository.SchemaRepository;
import sx.microservices.framework.service.DocumentHiddenRecoveryService;
import sx.microservices.framework.service.DocumentMapper;
import sx.microservices.framework.service.registry.StorageRegistry;
import sx.microservices.framework.support.ArangoStandIn;
import sx.microservices.framework.util.ExpandUtils;
import sx.microservices.registry.handlers.model.Field;
import sx.microservices.registry.handlers.model.Page;
import sx.microservices.registry.handlers.security.UserContext;
import sx.microservices.registry.handlers.security.impl.UserContextImpl;

/**
 * The storage jobs with the default settings, through the storages of a started context.
 */
class StorageJobsTest {

    /**
     * A user built with a null argument and no IGNORE_HIDDEN property, unlike the one built later.
     */
    private static final UserContext USER = UserContextImpl.builder(null).build();

    private static ApplicationContext context;
    private static Storage<Document> authors;
    private static Storage<Document> books;
    private static ArangoDatabase db;

    @BeforeAll
    static void start() {
        context = ArangoStandIn.start(Map.of());
        authors = context.getBean(StorageRegistry.class).findOrThrow("Author");
        books = context.getBean(StorageRegistry.class).findOrThrow("book");
        // A raw database handle for checks that bypass the storages.
        db = context.getBean(ArangoClient.class).db();
    }

    @AfterAll
    static void stop() {
        context.close();
    }

    private static String key() {
        // Random keys keep ids unique across tests that share one database.
        return UUID.randomUUID().toString();
    }

    private static Map<?, ?> stored(String collection, String key) {
        // The driver returns null for an unknown key, which the assertNull checks rely on.
        return db.collection(collection).getDocument(key, Map.class);
    }

    @Test
    void createStoresGivenGeneratedAndValidatedDocuments() {
        String given = key();
        // An empty id makes the storage generate one and write it back into this same Document.
        Document generated = doc("Author", "", "name", "gen-" + given);
        authors.create(List.of(doc("Author", given, "name", "given-" + given, "rating", 4), generated), USER).join();

        // rating is given as an int but read back as a Long.
        assertEquals(4L, (Long) authors.findOrThrow(given, USER).join().getExpandValue("rating"));
        // Round-tripping through UUID.fromString proves the generated id is a canonical UUID
        // string.
        assertEquals(UUID.fromString(generated.getId()).toString(), generated.getId());
        assertEquals("gen-" + given, stored("author", generated.getId()).get("name"));

        DocumentMapper mapper = context.getBean(DocumentMapper.class);
        // The JSON is checked against the Author schema before conversion; a number given for name
        // is refused with AvroException.
        Document valid = mapper.validateAndConvert("{\"name\": \"json-" + given + "\", \"rating\": 2}", Document.class, "Author");
        String id = authors.create(valid, USER).join().getId();
        // Read as a Number because the raw map's numeric type is not fixed.
        assertEquals(2, ((Number) stored("author", id).get("rating")).intValue());
        assertThrows(AvroException.class,
                () -> mapper.validateAndConvert("{\"name\": 5}", Document.class, "Author"));
    }

    @Test
    void createRefusesMalformedDuplicateAndExistingIds() {
        String id = key();
        // The id "null" is refused as unprocessable.
        assertInstanceOf(UnprocessableException.class,
                failure(authors.create(doc("Author", "null", "name", "malformed-" + id), USER)));
        // Two documents with the same id in one call are refused, and neither is stored.
        assertInstanceOf(UnprocessableException.class, failure(authors.create(
                List.of(doc("Author", id, "name", "dup1-" + id), doc("Author", id, "name", "dup2-" + id)), USER)));
        assertNull(stored("author", id));

        authors.create(doc("Author", id, "name", "first-" + id), USER).join();
        // The logger is silenced only for the expected failure; finally restores the earlier level
        // even if the assertion fails.
        Logger repositoryLog = (Logger) LoggerFactory.getLogger(SchemaRepository.class);
        Level level = repositoryLog.getLevel();
        repositoryLog.setLevel(Level.OFF);
        try {
            // The refusal does not depend on the repository's error logging
            assertInstanceOf(DatabaseConstraintException.class,
                    failure(authors.create(doc("Author", id, "name", "again-" + id), USER)));
        } finally {
            repositoryLog.setLevel(level);
        }
        // The refused second create left the first document unchanged.
        assertEquals("first-" + id, stored("author", id).get("name"));
    }

    @Test
    void linksMustPointAtExistingVisibleTargetsAndSaveReplacesThem() {
        String author = key();
        String hidden = key();
        authors.create(List.of(doc("Author", author, "name", "linked-" + author),
                doc("Author", hidden, "name", "hidden-" + hidden)), USER).join();
        // Hiding the second author makes it an invalid link target below.
        authors.deleteHide(hidden, USER).join();

        // A link to a key that was never stored, and on the next call a link to a hidden author,
        // both fail with NotFoundException.
        Throwable missing = failure(books.create(doc("Book", key(), "title", "T", "author", key()), USER));
        assertInstanceOf(NotFoundException.class, missing);
        assertInstanceOf(NotFoundException.class,
                failure(books.save(doc("Book", key(), "title", "T", "author", hidden), USER)));

        String book = key();
        books.create(doc("Book", book, "title", "Linked", "author", author), USER).join();
        // Expanding author resolves the stored link into the linked document.
        Document found = books.find(book, null, List.of(ExpandUtils.getExpand("author")), USER).join().orElseThrow();
        assertEquals(author, ((Document) found.getExpandValue("author")).getId());

        // a save with another target replaces the link
        String other = key();
        authors.create(doc("Author", other, "name", "other-" + other), USER).join();
        books.save(doc("Book", book, "title", "Relinked", "author", other), USER).join();
        found = books.find(book, null, List.of(ExpandUtils.getExpand("author")), USER).join().orElseThrow();
        assertEquals(other, ((Document) found.getExpandValue("author")).getId());
        // Once the book points at other, the first author has no inbound link and can be hidden; a
        // still-linked author is refused in deleteHideDeleteAndRecover.
        assertTrue(authors.deleteHide(author, USER).join());
    }

    @Test
    void saveReplacesOrInsertsAndUpdateMerges() {
        String id = key();
        String fresh = key();
        authors.create(doc("Author", id, "name", "s-" + id, "rating", 1, "country", "NO"), USER).join();

        Document stale = doc("Author", id, "name", "saved-" + id, "rating", 2);
        // With default settings the save succeeds despite the stale modified value 1.
        stale.modify(1);
        // One save call replaces the existing id and inserts the fresh one.
        authors.save(List.of(stale, doc("Author", fresh, "name", "new-" + fresh)), USER).join();
        Map<?, ?> saved = stored("author", id);
        assertEquals("saved-" + id, saved.get("name"));
        // Save replaces the whole document, so country from the create is gone.
        assertFalse(saved.containsKey("country"));
        assertEquals("new-" + fresh, stored("author", fresh).get("name"));

        // Update merges: name stays and country is overwritten.
        authors.update(doc("Author", id, "country", "SE"), USER).join();
        Document updated = authors.findOrThrow(id, USER).join();
        assertEquals("saved-" + id, updated.getExpandValue("name"));
        assertEquals("SE", updated.getExpandValue("country"));
    }

    @Test
    void saveAndUpdateRefuseHiddenDocumentsAndMapConstraintViolations() {
        String id = key();
        String other = key();
        authors.create(List.of(doc("Author", id, "name", "h-" + id), doc("Author", other, "name", "o-" + other)), USER).join();
        authors.deleteHide(id, USER).join();

        // Save and update of a hidden document both give NotFoundException and leave the stored
        // document and its hidden flag unchanged.
        assertInstanceOf(NotFoundException.class, failure(authors.save(doc("Author", id, "name", "x-" + id), USER)));
        assertInstanceOf(NotFoundException.class, failure(authors.update(doc("Author", id, "name", "y-" + id), USER)));
        assertEquals("h-" + id, stored("author", id).get("name"));
        assertEquals(true, stored("author", id).get("hidden"));

        // Reusing other's name breaks a database constraint on save.
        assertInstanceOf(DatabaseConstraintException.class,
                failure(authors.save(doc("Author", key(), "name", "o-" + other), USER)));
        // Taking the hidden document's name on update also conflicts, so hidden documents still
        // count for the constraint.
        assertInstanceOf(DatabaseConstraintException.class,
                failure(authors.update(doc("Author", other, "name", "h-" + id), USER)));

        // With IGNORE_HIDDEN the save reaches the hidden document, and the plain user can find it
        // again afterwards.
        UserContext ignoreHidden = UserContextImpl.builder(null).setProperty("IGNORE_HIDDEN", true).build();
        authors.save(doc("Author", id, "name", "back-" + id), ignoreHidden).join();
        assertEquals("back-" + id, authors.findOrThrow(id, USER).join().getExpandValue("name"));
    }

    @Test
    void findAppliesFilterAndProjection() {
        String id = key();
        authors.create(doc("Author", id, "name", "f-" + id, "rating", 3, "country", "DK"), USER).join();

        // The filter applies to the one document: a match gives a present Optional, a mismatch an
        // empty one.
        assertTrue(authors.find(id, "rating==3", USER).join().isPresent());
        assertTrue(authors.find(id, "rating==4", USER).join().isEmpty());
        // An include projection leaves only name; an exclude projection leaves the rest, with
        // rating as a Long.
        Document included = authors.find(id, null, null, Field.include("name"), USER).join().orElseThrow();
        assertEquals(Map.of("name", "f-" + id), included.getExpands());
        Document excluded = authors.find(id, null, null, Field.exclude("name"), USER).join().orElseThrow();
        assertEquals(Map.of("rating", 3L, "country", "DK"), excluded.getExpands());

        assertInstanceOf(NotFoundException.class, failure(authors.findOrThrow(key(), USER)));
        // For find the id "null" gives ParameterException, while create gave
        // UnprocessableException.
        assertInstanceOf(ParameterException.class, failure(authors.find("null", USER)));
    }

    @Test
    void searchCountAndExistFilterSortAndLimit() {
        // A unique country isolates these three authors from every other test's data.
        String country = "S" + key();
        for (int rating : new int[] {5, 1, 3}) {
            authors.create(doc("Author", key(), "name", "r" + rating + country, "rating", rating, "country", country), USER).join();
        }
        // The semicolon joins both conditions, so ratings 5, 1 and 3 narrow to 5 and 3.
        String filter = "country==" + country + ";rating>1";

        // Descending rating with a limit of 10 gives [5, 3].
        List<Document> found = authors.search(filter, null, "-rating", 10, USER).join();
        assertEquals(List.of(5L, 3L), found.stream().map(d -> d.getExpandValue("rating")).collect(Collectors.toList()));
        assertEquals(1, authors.search("country==" + country, null, "+rating", 1, USER).join().size());
        assertEquals(2L, authors.count(filter, USER).join());
        assertTrue(authors.exist(filter, USER).join());
        // No author here has a rating above 5.
        assertFalse(authors.exist("country==" + country + ";rating>5", USER).join());
        // The =like= operator is refused with RsqlException.
        assertInstanceOf(RsqlException.class, failure(authors.search("name=like=r*", USER)));
    }

    @Test
    void pagingEchoesItsRequestAndCountsEveryMatch() {
        String country = "P" + key();
        for (int rating = 1; rating <= 5; rating++) {
            authors.create(doc("Author", key(), "name", "p" + rating + country, "rating", rating, "country", country), USER).join();
        }
        String filter = "country==" + country;

        // With ratings 1 to 5 sorted ascending, page 1 holds 1 and 2, and page 2 holds 3 and 4;
        // totalRows still counts all 5.
        Page<Document> page = authors.paging(2, 2, filter, null, "+rating", null, USER).join();
        assertEquals(List.of(2, 2, filter, "+rating", "Author", 5L),
                List.of(page.getPage(), page.getPerPage(), page.getFilter(), page.getSort(), page.getSchema(), page.getTotalRows()));
        assertEquals(List.of(3L, 4L), page.getRecords().stream().map(d -> d.getExpandValue("rating")).collect(Collectors.toList()));
        // With false as the eighth argument the page carries no total row count.
        assertNull(authors.paging(1, 2, filter, null, null, null, null, false, USER).join().getTotalRows());
    }

    @Test
    void deleteHideDeleteAndRecover() {
        String author = key();
        String book = key();
        authors.create(doc("Author", author, "name", "d-" + author), USER).join();
        books.create(doc("Book", book, "title", "D", "author", author), USER).join();

        // The book still links the author, so hiding the author is refused with
        // BusinessLogicException.
        assertInstanceOf(BusinessLogicException.class, failure(authors.deleteHide(author, USER)));
        assertTrue(books.deleteHide(book, USER).join());
        assertTrue(books.find(book, USER).join().isEmpty());
        // A hidden book is absent from both find and count.
        assertEquals(0L, books.count("id==" + book, USER).join());
        assertTrue(authors.deleteHide(author, USER).join());
        // A second hide or a delete of the hidden author gives NotFoundException.
        assertInstanceOf(NotFoundException.class, failure(authors.deleteHide(author, USER)));
        assertInstanceOf(NotFoundException.class, failure(authors.delete(author, USER)));

        DocumentHiddenRecoveryService recovery = context.getBean(DocumentHiddenRecoveryService.class);
        // Of the two ids only the hidden author exists, so exactly one document is recovered and
        // the unknown key is passed over.
        assertEquals(1L, recovery.recover("Author", List.of(author, key()), USER).join());
        assertTrue(authors.find(author, USER).join().isPresent());
        // Without an id list, recover works on the schema's hidden documents; here it restores
        // one, the book.
        assertEquals(1L, recovery.recover("book", USER).join()); // the schema name in any case
        assertTrue(books.find(book, USER).join().isPresent());
        // the recovered book links its author again
        assertInstanceOf(BusinessLogicException.class, failure(authors.deleteHide(author, USER)));

        // delete removes the book itself, and the AQL query confirms no edge starting at it
        // remains.
        assertTrue(books.delete(book, USER).join());
        assertNull(stored("book", book));
        assertEquals(List.of(), db.query("FOR e IN edges FILTER e._from == @b RETURN e", Map.of("b", "book/" + book),
                null, Map.class).asListRemaining());
        // With the book gone the author has no inbound link and can be deleted.
        assertTrue(authors.delete(author, USER).join());
        assertNull(stored("author", author));

        String twice = key();
        authors.create(doc("Author", twice, "name", "d-" + twice), USER).join();
        // A repeated id in a delete list still succeeds, unlike duplicates in create.
        assertTrue(authors.delete(List.of(twice, twice), USER).join());
        assertNull(stored("author", twice));
    }

    @Test
    void unlinkRemovesTheLink() {
        String author = key();
        String book = key();
        authors.create(doc("Author", author, "name", "u-" + author), USER).join();
        books.create(doc("Book", book, "title", "U", "author", author), USER).join();

        // unlink takes a document naming the link field and the target to remove.
        books.unlink(doc("Book", book, "author", author), USER).join();
        Document found = books.find(book, null, List.of(ExpandUtils.getExpand("author")), USER).join().orElseThrow();
        // After unlink, expand has no author, and the author can then be hidden.
        assertFalse(found.haveExpand("author"));
        assertTrue(authors.deleteHide(author, USER).join());
    }

    @Test
    void everyWriteRunsInATransactionThatEndsAndAFailedOneRollsBack() {
        String id = key();
        authors.create(doc("Author", id, "name", "t-" + id), USER).join();
        String kept = key();
        // The second document reuses the first one's name, so the whole batch fails and is rolled
        // back, and kept is not stored either.
        failure(authors.create(List.of(doc("Author", kept, "name", "t2-" + id), doc("Author", key(), "name", "t-" + id)), USER));

        assertNull(stored("author", kept));
        // The earlier document survives and no stream transaction is left open.
        assertTrue(stored("author", id) != null && db.getStreamTransactions().isEmpty());
    }
}
