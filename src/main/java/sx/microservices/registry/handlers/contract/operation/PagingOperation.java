/*
 * Page request carrying page number, page size, filter, fulltext and sort strings, plus expand and
 * fields, with a Page of T as result. Page and page size are boxed Integers stored as given, null
 * included, with no range check in this class. The builder copies all of these and the recorded
 * outcome, replacing only the context and, through setFields, the projected fields.
 */
package sx.microservices.registry.handlers.contract.operation;

import java.util.Collection;

import sx.microservices.registry.handlers.model.Field;
import sx.microservices.registry.handlers.model.Page;
import sx.microservices.registry.handlers.security.UserContext;

/**
 * Reads one page of documents; the result is the page.
 *
 * @param <T> the document type
 */
public class PagingOperation<T> extends AbstractProjectionOperation<Page<T>, PagingOperation<T>> {

    private final Integer page;
    private final Integer perPage;
    private final String filter;
    private final String fulltext;
    private final String sort;

    /**
     * Null expand or fields are kept as empty collections.
     */
    public PagingOperation(Integer page, Integer perPage, String filter, String fulltext, String sort,
                           Collection<Field> expand, Collection<Field> fields,
                           UserContext context, String schema, String collection) {
        super(expand, fields, context, schema, collection);
        this.page = page;
        this.perPage = perPage;
        this.filter = filter;
        this.fulltext = fulltext;
        this.sort = sort;
    }

    /**
     * Expand always comes from the source via the base constructor; only fields can differ, and
     * null fields become an empty list.
     */
    private PagingOperation(PagingOperation<T> source, UserContext context, Collection<Field> fields) {
        super(source, context, fields);
        this.page = source.page;
        this.perPage = source.perPage;
        this.filter = source.filter;
        this.fulltext = source.fulltext;
        this.sort = source.sort;
    }

    @Override
    public String name() {
        return "paging";
    }

    public Integer getPage() {
        return page;
    }

    public Integer getPerPage() {
        return perPage;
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

    public static <T> Builder<T> builder(PagingOperation<T> operation) {
        return new Builder<>(operation);
    }

    public static final class Builder<T> extends ProjectionBuilder<PagingOperation<T>, Builder<T>> {

        private Builder(PagingOperation<T> source) {
            super(source);
        }

        @Override
        public PagingOperation<T> build() {
            // fields starts as the source's getFields() value, which is never null, unless
            // setFields changed it.
            return new PagingOperation<>(source, context, fields);
        }
    }
}
