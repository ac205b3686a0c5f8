/*
 * Single-document lookup by ID with a filter string, plus the expand and fields lists of the
 * projection base, giving one T as result. Its builder can replace the context and the fields,
 * while ID, filter, expand and any recorded result or failure are carried over from the source.
 */
package sx.microservices.registry.handlers.contract.operation;

import java.util.Collection;

import sx.microservices.registry.handlers.model.Field;
import sx.microservices.registry.handlers.security.UserContext;

/**
 * Finds one document by ID; the result is the document or null.
 *
 * @param <T> the document type
 */
public class FindOperation<T> extends AbstractProjectionOperation<T, FindOperation<T>> {

    private final String id;
    private final String filter;

    /**
     * Null expand or fields are kept as empty collections.
     */
    public FindOperation(String id, String filter, Collection<Field> expand, Collection<Field> fields,
                         UserContext context, String schema, String collection) {
        super(expand, fields, context, schema, collection);
        this.id = id;
        this.filter = filter;
    }

    /**
     * Called only by the builder; null fields yield an empty list, so setFields(null) gives the
     * same projection as an empty collection.
     */
    private FindOperation(FindOperation<T> source, UserContext context, Collection<Field> fields) {
        super(source, context, fields);
        this.id = source.id;
        this.filter = source.filter;
    }

    @Override
    public String name() {
        return "find";
    }

    public String getId() {
        return id;
    }

    public String getFilter() {
        return filter;
    }

    public static <T> Builder<T> builder(FindOperation<T> operation) {
        return new Builder<>(operation);
    }

    public static final class Builder<T> extends ProjectionBuilder<FindOperation<T>, Builder<T>> {

        private Builder(FindOperation<T> source) {
            super(source);
        }

        @Override
        public FindOperation<T> build() {
            return new FindOperation<>(source, context, fields);
        }
    }
}
