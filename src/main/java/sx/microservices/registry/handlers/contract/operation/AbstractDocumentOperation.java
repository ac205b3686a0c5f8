/*
 * Adds the documents collection that the create, save and unlink operations write to the shared
 * operation state, with a result that is a collection of the same element type.
 */
package sx.microservices.registry.handlers.contract.operation;

import java.util.Collection;

import sx.microservices.registry.handlers.security.UserContext;

/**
 * State shared by the document writing operations.
 *
 * @param <T> the document type
 * @param <S> the concrete operation type
 */
public abstract class AbstractDocumentOperation<T, S extends AbstractDocumentOperation<T, S>>
        extends AbstractOperation<Collection<T>, S> implements DocumentOperation<T> {

    private final Collection<T> documents;

    protected AbstractDocumentOperation(Collection<T> documents, UserContext context, String schema, String collection) {
        super(context, schema, collection);
        this.documents = documents;
    }

    /**
     * Copy constructor for builders: it keeps the source's documents reference, so the copy and
     * the source share one collection.
     */
    protected AbstractDocumentOperation(AbstractDocumentOperation<T, S> source, UserContext context) {
        super(source, context);
        this.documents = source.documents;
    }

    @Override
    public Collection<T> getDocuments() {
        return documents;
    }
}
