/*
 * Delete request for a collection of document IDs with a Boolean result, shown by toString as
 * DELETE operation for the schema. Its builder copies all state, the recorded result, failure and
 * finished flag included, and can change only the user context.
 */
package sx.microservices.registry.handlers.contract.operation;

import java.util.Collection;

import sx.microservices.registry.handlers.security.UserContext;

/**
 * Deletes documents by ID; the result tells whether it succeeded.
 */
public class DeleteOperation extends AbstractOperation<Boolean, DeleteOperation> {

    private final Collection<String> ids;

    public DeleteOperation(Collection<String> ids, UserContext context, String schema, String collection) {
        super(context, schema, collection);
        this.ids = ids;
    }

    /**
     * Shares the source's ID collection instance with the copy.
     */
    private DeleteOperation(DeleteOperation source, UserContext context) {
        super(source, context);
        this.ids = source.ids;
    }

    @Override
    public String name() {
        return "delete";
    }

    public Collection<String> getIds() {
        return ids;
    }

    /**
     * The builder starts from this operation's context until setContext replaces it.
     */
    public static Builder builder(DeleteOperation operation) {
        return new Builder(operation);
    }

    public static final class Builder extends OperationBuilder<DeleteOperation, Builder> {

        private Builder(DeleteOperation source) {
            super(source);
        }

        @Override
        public DeleteOperation build() {
            return new DeleteOperation(source, context);
        }
    }
}
