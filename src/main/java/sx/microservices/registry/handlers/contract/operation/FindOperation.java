package sx.microservices.registry.handlers.contract.operation;

import java.util.Collection;
import java.util.Collections;

import sx.microservices.registry.handlers.model.Field;
import sx.microservices.registry.handlers.security.UserContext;

/**
 * Finds one document by ID; the result is the document or null.
 *
 * @param <T> the document type
 */
public class FindOperation<T> extends AbstractOperation<T, FindOperation<T>> {

    private final String id;
    private final String filter;
    private final Collection<Field> expand;
    private final Collection<Field> fields;

    /**
     * Null expand or fields are kept as empty collections.
     */
    public FindOperation(String id, String filter, Collection<Field> expand, Collection<Field> fields,
                         UserContext context, String schema, String collection) {
        super(context, schema, collection);
        this.id = id;
        this.filter = filter;
        this.expand = expand == null ? Collections.emptyList() : expand;
        this.fields = fields == null ? Collections.emptyList() : fields;
    }

    private FindOperation(FindOperation<T> source, UserContext context, Collection<Field> fields) {
        super(source, context);
        this.id = source.id;
        this.filter = source.filter;
        this.expand = source.expand;
        this.fields = fields == null ? Collections.emptyList() : fields;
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

    public Collection<Field> getExpand() {
        return expand;
    }

    public Collection<Field> getFields() {
        return fields;
    }

    public static <T> Builder<T> builder(FindOperation<T> operation) {
        return new Builder<>(operation);
    }

    public static final class Builder<T> extends OperationBuilder<FindOperation<T>, Builder<T>> {

        private Collection<Field> fields;

        private Builder(FindOperation<T> source) {
            super(source);
            this.fields = source.fields;
        }

        public Builder<T> setFields(Collection<Field> fields) {
            this.fields = fields;
            return this;
        }

        @Override
        public FindOperation<T> build() {
            return new FindOperation<>(source, context, fields);
        }
    }
}
