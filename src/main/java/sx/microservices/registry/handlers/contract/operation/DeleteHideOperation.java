/*
 * Hide request for a collection of document IDs with a Boolean result, shown by toString as
 * DELETE_HIDE operation for the schema. The builder copies the whole state, including any result
 * or failure already recorded, and lets only the user context change.
 */
package sx.microservices.registry.handlers.contract.operation;

import java.util.Collection;

import sx.microservices.registry.handlers.security.UserContext;

/**
 * Hides documents by ID; the result tells whether it succeeded.
 */
public class DeleteHideOperation extends AbstractOperation<Boolean, DeleteHideOperation> {

    private final Collection<String> ids;

    public DeleteHideOperation(Collection<String> ids, UserContext context, String schema, String collection) {
        super(context, schema, collection);
        this.ids = ids;
    }

    /**
     * The copy reuses the source's ID collection instance rather than duplicating it.
     */
    private DeleteHideOperation(DeleteHideOperation source, UserContext context) {
        super(source, context);
        this.ids = source.ids;
    }

    @Override
    public String name() {
        return "delete_hide";
    }

    public Collection<String> getIds() {
        return ids;
    }

    /**
     * The builder starts from the operation's current context; call setContext before build to
     * swap it.
     */
    public static Builder builder(DeleteHideOperation operation) {
        return new Builder(operation);
    }

    public static final class Builder extends OperationBuilder<DeleteHideOperation, Builder> {

        private Builder(DeleteHideOperation source) {
            super(source);
        }

        @Override
        public DeleteHideOperation build() {
            return new DeleteHideOperation(source, context);
        }
    }
}
