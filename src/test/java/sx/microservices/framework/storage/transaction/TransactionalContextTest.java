/*
 * Checks methods annotated with @TransactionalContext. Their writes share one stream transaction
 * that commits when the method returns and aborts when it fails. A transaction passed in by the
 * caller is reused only if it covers the needed collections. Invalid annotation settings are
 * rejected before any transaction starts. Writer is taken from the context so its calls get that
 * handling. The database handle reads transaction status and collection counts directly. All tests
 * share one database, so counts are compared as deltas against a snapshot.
 */
package sx.microservices.framework.storage.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.arangodb.ArangoDatabase;
import com.arangodb.entity.StreamTransactionStatus;

import io.micronaut.configuration.arango.ArangoClient;
import io.micronaut.context.ApplicationContext;
import io.micronaut.context.annotation.Requires;

import jakarta.inject.Singleton;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sx.microservices.framework.error.ParameterException;
import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.repository.Repository;
import sx.microservices.framework.service.registry.RepositoryRegistry;
import sx.microservices.framework.service.registry.StorageRegistry;
import sx.microservices.framework.support.ArangoStandIn;
import sx.microservices.registry.handlers.model.Transaction;
import sx.microservices.registry.handlers.security.UserContext;
import sx.microservices.registry.handlers.security.impl.UserContextImpl;

/**
 * Explicit stream transactions: @TransactionalContext methods through TransactionalContextInterceptor and
 * ArangoTransactionManager.
 */
class TransactionalContextTest {

    private static ApplicationContext context;
    private static Writer writer;
    /**
     * A direct handle on the test database, used to check results without going through the
     * storage layer.
     */
    private static ArangoDatabase db;
    private static TransactionManager transactions;

    /** The simple name gives the schema of @TransactionalContext(documents). */
    static class Book extends Document {
    }

    /** Adds a missing collection for the schema spelt "BOOK", so that such a transaction cannot start. */
    @Singleton
    @Requires(property = "test.transaction-supplier", value = "true")
    static class MissingCollectionSupplier implements TransactionSupplier {
        @Override
        public Collection<String> getExtraCollections(String schema) {
            // Only the exact name "BOOK" gets the extra collection; the supplier is active only
            // because start() sets test.transaction-supplier.
            return "BOOK".equals(schema) ? List.of("missing_collection") : List.of();
        }
    }

    @Singleton
    static class Writer {
        private final StorageRegistry storages;

        Writer(StorageRegistry storages) {
            this.storages = storages;
        }

        /** Writes an author and a book linking to it, then fails when asked; returns the transaction seen. */
        @TransactionalContext(schemas = {"Author", "Book"})
        public String authorAndBook(String name, boolean fail, UserContext context) {
            // The author is created and joined first, so its generated id exists when the book's
            // author link is set; that link is what adds the edge counted in the tests.
            Document author = Document.create("Author");
            author.setExpand("name", name);
            storages.findOrThrow("Author").create(author, context).join();
            Document book = Document.create("Book");
            book.setExpand("title", name + "'s book");
            book.setExpand("author", author.getId());
            storages.findOrThrow("Book").create(book, context).join();
            // The failure comes after both writes, so the test can check that the author, the book
            // and the edge are all rolled back.
            if (fail) {
                throw new IllegalStateException("failed after the writes");
            }
            return context.transactionId();
        }

        /** Links a new book to one author, then to another, in one transaction; returns the book's id. */
        @TransactionalContext(schemas = {"Author", "Book"})
        public String relink(String title, String first, String second, UserContext context) {
            // The book is created with a link to the first author and then updated to the second,
            // both inside the same transaction.
            Document book = Document.create("Book");
            book.setExpand("title", title);
            book.setExpand("author", first);
            storages.findOrThrow("Book").create(book, context).join();
            book.setExpand("author", second);
            storages.findOrThrow("Book").update(book, context).join();
            return book.getId();
        }

        /**
         * The Book schema comes from the class's simple name, and the schemas parameter adds more.
         * The failure is thrown inside thenApply, after the method has returned its future, so the
         * test expects the abort to follow the future's failure.
         */
        @TransactionalContext(documents = Book.class, schemasFromArgument = "schemas")
        public CompletableFuture<Transaction> bookAndMore(Collection<String> schemas, String title, boolean fail,
                                                          UserContext context) {
            Document book = Document.create("Book");
            book.setExpand("title", title);
            return storages.findOrThrow("Book").create(book, context).thenApply(b -> {
                if (fail) {
                    throw new IllegalStateException("failed after the write");
                }
                return context.transaction();
            });
        }

        /**
         * Its schemas come only from the argument: the tests pass an empty list, an unknown name,
         * or "BOOK".
         */
        @TransactionalContext(schemasFromArgument = "schemas")
        public String none(Collection<String> schemas, UserContext context) {
            return context.transactionId();
        }

        /**
         * Sets both schemas and documents, a combination the tests expect to be rejected.
         */
        @TransactionalContext(schemas = "Author", documents = Book.class)
        public String both(UserContext context) {
            return context.transactionId();
        }
    }

    @BeforeAll
    static void start() {
        // The property turns on MissingCollectionSupplier.
        context = ArangoStandIn.start(Map.of("test.transaction-supplier", true));
        writer = context.getBean(Writer.class);
        db = context.getBean(ArangoClient.class).db();
        transactions = context.getBean(TransactionManager.class);
    }

    @AfterAll
    static void stop() {
        context.close();
    }

    @Test
    void writesCommitTogetherOrAbortTogether() {
        // Snapshot of the author, book and edge counts; later checks add deltas to it.
        List<Long> before = counts();
        String committed = writer.authorAndBook("Ada", false, ctx());
        assertNotNull(committed);
        // The id seen inside the method already belongs to a committed transaction once the method
        // has returned.
        assertEquals(StreamTransactionStatus.committed, db.getStreamTransaction(committed).getStatus());
        assertEquals(added(before, 1, 1, 1), counts());

        // A synchronous method's failure reaches the caller wrapped in a CompletionException, with
        // the original exception as its cause.
        CompletionException failed = assertThrows(CompletionException.class,
                () -> writer.authorAndBook("Bob", true, ctx()));
        assertInstanceOf(IllegalStateException.class, failed.getCause());
        assertEquals(added(before, 1, 1, 1), counts(), "the aborted author, book and edge are gone");

        Transaction async = writer.bookAndMore(List.of("Author"), "Async", false, ctx()).join();
        // Book from the class plus Author from the argument, together with the edges collection,
        // make up the transaction's collections.
        assertEquals(Set.of("author", "book", "edges"), async.getCollections());
        assertEquals(StreamTransactionStatus.committed, db.getStreamTransaction(async.getId()).getStatus());
        CompletionException asyncFailed = assertThrows(CompletionException.class,
                () -> writer.bookAndMore(List.of("Author"), "Lost", true, ctx()).join());
        assertInstanceOf(IllegalStateException.class, asyncFailed.getCause());
        // The deltas are one author, two books (from Ada and Async) and one edge, because the
        // "Lost" book was aborted.
        assertEquals(added(before, 1, 2, 1), counts());
    }

    @Test
    void aLinkChangedInTheTransactionReplacesItsEdge() {
        // The two authors are created outside any transaction, so only the relinking runs inside
        // one.
        var storage = context.getBean(StorageRegistry.class).findOrThrow("Author");
        String[] authors = new String[2];
        for (int i = 0; i < 2; i++) {
            Document author = Document.create("Author");
            author.setExpand("name", "Relinked " + i);
            authors[i] = storage.create(author, ctx()).join().getId();
        }
        String book = writer.relink("Relinked", authors[0], authors[1], ctx());
        // Only one edge leaves the book, and it points to the second author: the update replaced
        // the first edge instead of adding a second one.
        assertEquals(List.of("author/" + authors[1]), db.query("FOR e IN edges FILTER e._from == @b RETURN e._to",
                Map.of("b", "book/" + book), String.class).asListRemaining());
    }

    @Test
    void aCallersTransactionIsReusedOrLeftAlone() {
        var open = transactions.startForSchemas(List.of("Author", "Book"), false, ctx()).join();
        UserContext outer = UserContextImpl.builder(null).setTransaction(open).build();
        // The caller's transaction is reused, so the method returns its id and leaves it running
        // rather than committing it.
        assertEquals(open.getId(), writer.authorAndBook("Cid", false, outer));
        assertEquals(StreamTransactionStatus.running, db.getStreamTransaction(open.getId()).getStatus());
        transactions.rollback(open, outer).join();
        // Rolling back the caller's transaction removes the author written by the method.
        assertEquals(0L, db.query("FOR a IN author FILTER a.name == 'Cid' RETURN a", Object.class).asListRemaining()
                .size());

        var narrow = transactions.startForSchemas(List.of("Author"), false, ctx()).join();
        // This transaction covers only Author while the method also needs Book, so the method
        // starts its own.
        String own = writer.authorAndBook("Dee", false, UserContextImpl.builder(null).setTransaction(narrow).build());
        assertNotEquals(narrow.getId(), own, "a transaction without the book collection is not reused");
        transactions.rollback(narrow, ctx()).join();

        var caller = transactions.startForSchemas(List.of("Author"), false, ctx()).join();
        // The supplier adds a missing collection for "BOOK", so starting the method's transaction
        // fails, while the caller's transaction keeps running.
        assertThrows(CompletionException.class,
                () -> writer.none(List.of("BOOK"), UserContextImpl.builder(null).setTransaction(caller).build()));
        assertEquals(StreamTransactionStatus.running, db.getStreamTransaction(caller.getId()).getStatus(),
                "a transaction that did not start leaves the caller's alone");
        transactions.rollback(caller, ctx()).join();
    }

    @Test
    void aRepositorySaveInATransactionUpdatesWhatTheTransactionCreated() {
        Repository<Document> authors = context.getBean(RepositoryRegistry.class).findOrThrow("Author");
        // The repository takes the transaction id as a string, not the Transaction object.
        var open = transactions.startForSchemas(List.of("Author"), false, ctx()).join();
        Document author = Document.create("Author");
        // The id is set by hand, so the second save targets the same document and the check after
        // commit can read it by key.
        author.setId(UUID.randomUUID().toString());
        author.setExpand("name", "Saved once " + author.getId());
        authors.create(List.of(author), open.getId()).join();
        author.setExpand("name", "Saved twice " + author.getId());
        // Saving again inside the same transaction must update the document that the transaction
        // created.
        authors.save(List.of(author), open.getId()).join();
        transactions.commit(open, ctx()).join();
        assertEquals("Saved twice " + author.getId(),
                db.collection("author").getDocument(author.getId(), Map.class).get("name"));
    }

    @Test
    void schemaRulesAreCheckedBeforeAnyTransaction() {
        // These exceptions are thrown directly, not wrapped in CompletionException, which shows
        // the rules are checked before any transaction starts: schemas together with documents, no
        // schema at all, or an unknown schema.
        assertThrows(IllegalStateException.class, () -> writer.both(ctx()));
        assertThrows(IllegalStateException.class, () -> writer.none(List.of(), ctx()));
        assertThrows(ParameterException.class, () -> writer.none(List.of("Nope"), ctx()));
    }

    private static UserContext ctx() {
        // A fresh user context that carries no transaction.
        return UserContextImpl.builder(null).build();
    }

    private static List<Long> counts() {
        // The order author, book, edges must match the order of the deltas in added().
        return List.of(db.collection("author").count().getCount(), db.collection("book").count().getCount(),
                db.collection("edges").count().getCount());
    }

    private static List<Long> added(List<Long> before, long authors, long books, long edges) {
        return List.of(before.get(0) + authors, before.get(1) + books, before.get(2) + edges);
    }
}
