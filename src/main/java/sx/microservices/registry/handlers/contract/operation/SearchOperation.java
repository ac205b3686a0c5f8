/*
 * Search request with filter, fulltext, sort and a boxed Integer limit, plus expand and fields,
 * returning a List of T. Its builder carries over each of these and the recorded outcome, and can
 * replace only the context and the projected fields. Unlike the paging request it has no page
 * number and takes a single limit.
 */
package sx.microservices.registry.handlers.contract.operation;

import java.util.Collection;
import java.util.List;

import sx.microservices.registry.handlers.model.Field;
import sx.microservices.registry.handlers.security.UserContext;

/**
 * Searches documents; the result is the found documents.
 *
 * @param <T> the document type
 */
public class SearchOperation<T> extends AbstractProjectionOperation<List<T>, SearchOperation<T>> {

    private final String filter;
    private final String fulltext;
    private final String sort;
    /**
     * Stored as given; null is accepted and no bound is applied in this class.
     */
    private final Integer limit;

    /**
     * Null expand or fields are kept as empty collections.
     */
    public SearchOperation(String filter, String fulltext, String sort, Integer limit,
                           Collection<Field> expand, Collection<Field> fields,
                           UserContext context, String schema, String collection) {
        super(expand, fields, context, schema, collection);
        this.filter = filter;
        this.fulltext = fulltext;
        this.sort = sort;
        this.limit = limit;
    }

    /**
     * Expand is always the source's; a null fields argument is stored as an empty list, so
     * getFields never returns null.
     */
    private SearchOperation(SearchOperation<T> source, UserContext context, Collection<Field> fields) {
        super(source, context, fields);
        this.filter = source.filter;
        this.fulltext = source.fulltext;
        this.sort = source.sort;
        this.limit = source.limit;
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

    public static <T> Builder<T> builder(SearchOperation<T> operation) {
        return new Builder<>(operation);
    }

    public static final class Builder<T> extends ProjectionBuilder<SearchOperation<T>, Builder<T>> {

        private Builder(SearchOperation<T> source) {
            super(source);
        }

        @Override
        public SearchOperation<T> build() {
            return new SearchOperation<>(source, context, fields);
        }
    }
}
