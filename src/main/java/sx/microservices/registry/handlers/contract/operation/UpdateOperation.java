/*
 * Holds an update of a collection of documents for a given schema and collection under a caller's
 * UserContext, and reports the name "update". A copy is made through builder(operation): the
 * builder keeps the source operation and a context, and build() passes both to the private
 * constructor, which hands them to the superclass.
 */
package sx.microservices.registry.handlers.contract.operation;

import java.util.Collection;

import sx.microservices.registry.handlers.security.UserContext;

/**
 * Updates documents; the result is the updated documents.
 *
 * @param <T> the document type
 */
public class UpdateOperation<T> extends AbstractDocumentOperation<T, UpdateOperation<T>> {

    public UpdateOperation(Collection<T> documents, UserContext context, String schema, String collection) {
        super(documents, context, schema, collection);
    }

    /**
     * Reached only through Builder.build, which pairs an existing operation with the builder's
     * context.
     */
    private UpdateOperation(UpdateOperation<T> source, UserContext context) {
        super(source, context);
    }

    @Override
    public String name() {
        return "update";
    }

    public static <T> Builder<T> builder(UpdateOperation<T> operation) {
        return new Builder<>(operation);
    }

    public static final class Builder<T> extends OperationBuilder<UpdateOperation<T>, Builder<T>> {

        private Builder(UpdateOperation<T> source) {
            super(source);
        }

        @Override
        public UpdateOperation<T> build() {
            // source and context are builder state from OperationBuilder; each call returns a new
            // instance and does not modify the source operation here.
            return new UpdateOperation<>(source, context);
        }
    }
}
