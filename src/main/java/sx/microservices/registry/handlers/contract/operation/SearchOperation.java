package sx.microservices.registry.handlers.contract.operation;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import sx.microservices.registry.handlers.model.Field;
import sx.microservices.registry.handlers.security.UserContext;

/**
 * Searches documents; the result is the found documents.
 *
 * @param <T> the document type
 */
public class SearchOperation<T> extends AbstractOperation<List<T>, SearchOperation<T>> {

    private final String filter;
    private final String fulltext;
    private final String sort;
    private final Integer limit;
    private final Collection<Field> expand;
    private final Collection<Field> fields;

    /**
     * Null expand or fields are kept as empty collections.
     */
    public SearchOperation(String filter, String fulltext, String sort, Integer limit,
                           Collection<Field> expand, Collection<Field> fields,
                           UserContext context, String schema, String collection) {
        super(context, schema, collection);
        this.filter = filter;
        this.fulltext = fulltext;
        this.sort = sort;
        this.limit = limit;
        this.expand = expand == null ? Collections.emptyList() : expand;
        this.fields = fields == null ? Collections.emptyList() : fields;
    }

    private SearchOperation(SearchOperation<T> source, UserContext context, Collection<Field> fields) {
        super(source, context);
        this.filter = source.filter;
        this.fulltext = source.fulltext;
        this.sort = source.sort;
        this.limit = source.limit;
        this.expand = source.expand;
        this.fields = fields == null ? Collections.emptyList() : fields;
    }

    @Override
    public String name() {
        return "search";
    }

    public String getFilter() {
        return filter;
    }

    public String getFulltext() {
        return fulltext;
    }

    public String getSort() {
        return sort;
    }

    public Integer getLimit() {
        return limit;
    }

    public Collection<Field> getExpand() {
        return expand;
    }

    public Collection<Field> getFields() {
        return fields;
    }

    public static <T> Builder<T> builder(SearchOperation<T> operation) {
        return new Builder<>(operation);
    }

    public static final class Builder<T> extends OperationBuilder<SearchOperation<T>, Builder<T>> {

        private Collection<Field> fields;

        private Builder(SearchOperation<T> source) {
            super(source);
            this.fields = source.fields;
        }

        public Builder<T> setFields(Collection<Field> fields) {
            this.fields = fields;
            return this;
        }

        @Override
        public SearchOperation<T> build() {
            return new SearchOperation<>(source, context, fields);
        }
    }
}
