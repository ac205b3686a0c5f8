/*
 * Starts a context with storage rules switched by settings, then shows each rule through the
 * Author and Book storages. The modified check is on by default for update and unlink and limited
 * to Book for save. The inbound link check is off, page size is capped at 3, and only Book keeps
 * its link values. storeModified writes modified 1000 straight into the database, so the checks
 * compare each received value against a known stored one.
 */
package sx.microservices.framework.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sx.microservices.framework.support.TestDocuments.doc;
import static sx.microservices.framework.support.TestDocuments.failure;

import com.arangodb.ArangoDatabase;

import io.micronaut.configuration.arango.ArangoClient;
import io.micronaut.context.ApplicationContext;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sx.microservices.framework.error.BusinessLogicException;
import sx.microservices.framework.error.ParameterException;
import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.service.registry.StorageRegistry;
import sx.microservices.framework.support.ArangoStandIn;
import sx.microservices.registry.handlers.security.UserContext;
import sx.microservices.registry.handlers.security.impl.UserContextImpl;

/**
 * The storage rules that settings turn on or off: the modified checks of save, update and unlink,
 * kept link values, the inbound link check and the page size maximum.
 */
class StorageSettingsTest {

    private static final UserContext USER = UserContextImpl.builder(null).build();

    private static ApplicationContext context;
    private static Storage<Document> authors;
    private static Storage<Document> books;

    @BeforeAll
    static void start() {
        context = ArangoStandIn.start(Map.of(
                "registry.validation.storage.modified.update.enabled-by-default", true,
                "registry.validation.storage.modified.save.only", List.of("Book"),
                "registry.validation.storage.modified.unlink.enabled-by-default", true,
                "registry.validation.storage.link-inbound.enabled-by-default", false,
                "registry.storage.paging.per-page-maximum", 3,
                "registry.storage.preserve-link-values.only", List.of("Book")));
        authors = context.getBean(StorageRegistry.class).findOrThrow("Author");
        books = context.getBean(StorageRegistry.class).findOrThrow("Book");
    }

    @AfterAll
    static void stop() {
        context.close();
    }

    /**
     * Sets the received modified value and returns the document for inline use.
     */
    private static Document modified(Document document, long modified) {
        document.modify(modified);
        return document;
    }

    private static void storeModified(String collection, String key) {
        ArangoDatabase db = context.getBean(ArangoClient.class).db();
        // @@c binds the collection name; the AQL update bypasses the storage, so no storage rule
        // touches the value.
        db.query("FOR t IN @@c FILTER t._key == @k UPDATE t WITH { modified: 1000 } IN @@c",
                Map.of("@c", collection, "k", key), null, Void.class);
    }

    @Test
    void modifiedChecksCompareTheReceivedValueWithTheStoredOne() {
        authors.create(doc("Author", "m-author", "name", "M"), USER).join();
        books.create(doc("Book", "m-book", "title", "M", "author", "m-author"), USER).join();
        storeModified("author", "m-author");
        storeModified("book", "m-book");

        // Author: update is checked, save is not (the save check covers only Book)
        assertInstanceOf(BusinessLogicException.class,
                failure(authors.update(modified(doc("Author", "m-author", "rating", 1), 999), USER)));
        assertEquals(1000, authors.findOrThrow("m-author", USER).join().getModified());
        // An equal modified value passes the update check.
        authors.update(modified(doc("Author", "m-author", "rating", 2), 1000), USER).join();
        // Save on Author is not checked, so even modified 1 passes.
        authors.save(modified(doc("Author", "m-author", "name", "M2"), 1), USER).join();

        // Book: save and unlink are checked
        assertInstanceOf(BusinessLogicException.class,
                failure(books.save(modified(doc("Book", "m-book", "title", "M2"), 999), USER)));
        books.save(modified(doc("Book", "m-book", "title", "M3", "author", "m-author"), 1000), USER).join();
        // Read after the save so the unlink check compares against the current stored value: one
        // less is refused, an equal value passes.
        long stored = books.findOrThrow("m-book", USER).join().getModified();
        assertInstanceOf(BusinessLogicException.class,
                failure(books.unlink(modified(doc("Book", "m-book", "author", "m-author"), stored - 1), USER)));
        books.unlink(modified(doc("Book", "m-book", "author", "m-author"), stored), USER).join();
        // Book keeps its link values: unlink clears the stored one
        assertEquals("", books.findOrThrow("m-book", USER).join().getExpandValue("author"));
    }

    @Test
    void inboundLinksDoNotBlockDeletionWhenTheCheckIsOff() {
        authors.create(doc("Author", "i-author", "name", "I"), USER).join();
        books.create(doc("Book", "i-book", "title", "I", "author", "i-author"), USER).join();
        // With the inbound link check off, an author linked by a book can still be hidden.
        assertTrue(authors.deleteHide("i-author", USER).join());
    }

    @Test
    void pagingRefusesMoreThanTheMaximumPerPage() {
        // 3 equals the configured maximum and is accepted; 4 is refused with ParameterException.
        assertEquals(3, authors.paging(1, 3, USER).join().getPerPage());
        assertInstanceOf(ParameterException.class, failure(authors.paging(1, 4, USER)));
    }
}
