/*
 * Holds one page of query results plus an optional total count; the total stays null until the
 * chained setter assigns it.
 */
package sx.microservices.framework.storage.query;

import java.util.Collection;
import java.util.Collections;

public class ArangoPage<T> {
    private Long total;
    private final Collection<T> found;

    public ArangoPage(Collection<T> found) {
        this.found = found;
    }

    public Long getTotal() {
        return total;
    }

    public ArangoPage<T> setTotal(Long total) {
        this.total = total;
        return this;
    }

    public Collection<T> getFound() {
        return found;
    }

    /**
     * Shares the immutable empty list from Collections, and its total is null.
     */
    public static <R> ArangoPage<R> empty() {
        return new ArangoPage<>(Collections.emptyList());
    }
}
