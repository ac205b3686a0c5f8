package sx.microservices.framework.support;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import sx.microservices.framework.model.dao.Document;

/**
 * Documents and failures for the storage job tests.
 */
public final class TestDocuments {

    private TestDocuments() {
    }

    /**
     * A document of the schema with the id (null or empty: generated later) and attribute name/value pairs.
     */
    public static Document doc(String schema, String id, Object... values) {
        Document document = Document.create(schema);
        document.setId(id);
        for (int i = 0; i < values.length; i += 2) {
            document.setExpand((String) values[i], values[i + 1]);
        }
        return document;
    }

    /**
     * The error the future fails with, unwrapped.
     */
    public static Throwable failure(CompletableFuture<?> future) {
        Throwable e = assertThrows(CompletionException.class, future::join).getCause();
        return e instanceof CompletionException ? e.getCause() : e;
    }
}
