/*
 * Existence check carrying a filter and a fulltext string, with a Boolean result; it has the same
 * fields as the count request but another result type and name. Rebuilding through builder keeps
 * filter, fulltext, result, failure and finished flag and replaces only the context.
 */
package sx.microservices.registry.handlers.contract.operation;

import sx.microservices.registry.handlers.security.UserContext;

/**
 * Checks whether matching documents exist.
 */
public class ExistOperation extends AbstractOperation<Boolean, ExistOperation> {

    private final String filter;
    private final String fulltext;

    public ExistOperation(String filter, String fulltext, UserContext context, String schema, String collection) {
        super(context, schema, collection);
        this.filter = filter;
        this.fulltext = fulltext;
    }

    private ExistOperation(ExistOperation source, UserContext context) {
        super(source, context);
        this.filter = source.filter;
        this.fulltext = source.fulltext;
    }

    @Override
    public String name() {
        return "exist";
    }

    public String getFilter() {
        return filter;
    }

    public String getFulltext() {
        return fulltext;
    }

    public static Builder builder(ExistOperation operation) {
        return new Builder(operation);
    }

    public static final class Builder extends OperationBuilder<ExistOperation, Builder> {

        private Builder(ExistOperation source) {
            super(source);
        }

        @Override
        public ExistOperation build() {
            // A context left unset keeps the source's one, since the builder starts from
            // source.context().
            return new ExistOperation(source, context);
        }
    }
}
