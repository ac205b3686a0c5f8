/*
 * Create request whose documents and result are both collections of T, shown by toString as CREATE
 * operation for the schema. Its builder yields a copy that keeps documents, result, failure and
 * finished flag while replacing only the user context.
 */
package sx.microservices.registry.handlers.contract.operation;

import java.util.Collection;

import sx.microservices.registry.handlers.security.UserContext;

/**
 * Creates documents; the result is the created documents.
 *
 * @param <T> the document type
 */
public class CreateOperation<T> extends AbstractDocumentOperation<T, CreateOperation<T>> {

    public CreateOperation(Collection<T> documents, UserContext context, String schema, String collection) {
        super(documents, context, schema, collection);
    }

    private CreateOperation(CreateOperation<T> source, UserContext context) {
        super(source, context);
    }

    @Override
    public String name() {
        return "create";
    }

    public static <T> Builder<T> builder(CreateOperation<T> operation) {
        return new Builder<>(operation);
    }

    public static final class Builder<T> extends OperationBuilder<CreateOperation<T>, Builder<T>> {

        private Builder(CreateOperation<T> source) {
            super(source);
        }

        @Override
        public CreateOperation<T> build() {
            // The copy shares the source's documents collection, so changes made through either
            // one show in both.
            return new CreateOperation<>(source, context);
        }
    }
}
