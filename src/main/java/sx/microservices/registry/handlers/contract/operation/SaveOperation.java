/*
 * Save request whose documents and result are collections of T, shown by toString as SAVE
 * operation for the schema. It differs from the create request only in its name, both keeping
 * their documents in the shared document base.
 */
package sx.microservices.registry.handlers.contract.operation;

import java.util.Collection;

import sx.microservices.registry.handlers.security.UserContext;

/**
 * Saves documents; the result is the saved documents.
 *
 * @param <T> the document type
 */
public class SaveOperation<T> extends AbstractDocumentOperation<T, SaveOperation<T>> {

    public SaveOperation(Collection<T> documents, UserContext context, String schema, String collection) {
        super(documents, context, schema, collection);
    }

    /**
     * Used by the builder; it copies result, failure and finished flag and keeps the same
     * documents collection instance.
     */
    private SaveOperation(SaveOperation<T> source, UserContext context) {
        super(source, context);
    }

    @Override
    public String name() {
        return "save";
    }

    public static <T> Builder<T> builder(SaveOperation<T> operation) {
        return new Builder<>(operation);
    }

    public static final class Builder<T> extends OperationBuilder<SaveOperation<T>, Builder<T>> {

        private Builder(SaveOperation<T> source) {
            super(source);
        }

        @Override
        public SaveOperation<T> build() {
            return new SaveOperation<>(source, context);
        }
    }
}
