/*
 * Count request carrying a filter and a fulltext string next to the shared schema, collection and
 * context, with a Long result. A handler can rebuild it through builder, which copies everything,
 * including any result, failure and finished flag already recorded, and swaps only the context.
 */
package sx.microservices.registry.handlers.contract.operation;

import sx.microservices.registry.handlers.security.UserContext;

/**
 * Counts matching documents.
 */
public class CountOperation extends AbstractOperation<Long, CountOperation> {

    private final String filter;
    private final String fulltext;

    public CountOperation(String filter, String fulltext, UserContext context, String schema, String collection) {
        super(context, schema, collection);
        this.filter = filter;
        this.fulltext = fulltext;
    }

    /**
     * Filter and fulltext come from the source unchanged, since the builder has no setter for
     * them.
     */
    private CountOperation(CountOperation source, UserContext context) {
        super(source, context);
        this.filter = source.filter;
        this.fulltext = source.fulltext;
    }

    @Override
    public String name() {
        return "count";
    }

    public String getFilter() {
        return filter;
    }

    public String getFulltext() {
        return fulltext;
    }

    public static Builder builder(CountOperation operation) {
        return new Builder(operation);
    }

    public static final class Builder extends OperationBuilder<CountOperation, Builder> {

        private Builder(CountOperation source) {
            super(source);
        }

        @Override
        public CountOperation build() {
            return new CountOperation(source, context);
        }
    }
}
