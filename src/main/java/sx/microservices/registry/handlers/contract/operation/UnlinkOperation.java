/*
 * Unlink request whose documents and result are collections of T, shown by toString as UNLINK
 * operation for the schema. Like the create and save requests it holds its documents in the shared
 * document base, and builder returns a copy with the same state but a possibly different user
 * context.
 */
package sx.microservices.registry.handlers.contract.operation;

import java.util.Collection;

import sx.microservices.registry.handlers.security.UserContext;

/**
 * Unlinks documents; the result is the unlinked documents.
 *
 * @param <T> the document type
 */
public class UnlinkOperation<T> extends AbstractDocumentOperation<T, UnlinkOperation<T>> {

    public UnlinkOperation(Collection<T> documents, UserContext context, String schema, String collection) {
        super(documents, context, schema, collection);
    }

    /**
     * Keeps the source's documents collection instance rather than copying it.
     */
    private UnlinkOperation(UnlinkOperation<T> source, UserContext context) {
        super(source, context);
    }

    @Override
    public String name() {
        return "unlink";
    }

    public static <T> Builder<T> builder(UnlinkOperation<T> operation) {
        return new Builder<>(operation);
    }

    public static final class Builder<T> extends OperationBuilder<UnlinkOperation<T>, Builder<T>> {

        private Builder(UnlinkOperation<T> source) {
            super(source);
        }

        @Override
        public UnlinkOperation<T> build() {
            return new UnlinkOperation<>(source, context);
        }
    }
}
