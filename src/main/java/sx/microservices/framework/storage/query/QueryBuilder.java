/*
 * Contract for turning a schema, a collection and request parameters into an executable Query.
 */
package sx.microservices.framework.storage.query;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;

import java.util.Collection;

import sx.microservices.framework.storage.query.limit.impl.ArangoLimitParser;
import sx.microservices.registry.handlers.model.Field;

public interface QueryBuilder {

    /**
     * Convenience form without paging or field selection. It passes ArangoLimitParser's MIN_IGNORE
     * and MAX_IGNORE as page and perPage, and null for expand and fields.
     */
    default Query build(@NonNull String schema, @NonNull String collection,
                                 @Nullable String filter, @Nullable String fulltext,
                                 @Nullable String sort) {
        return build(schema, collection, ArangoLimitParser.MIN_IGNORE, ArangoLimitParser.MAX_IGNORE,
                filter, fulltext, sort, null, null);
    }


    /**
     * Must not return null, while each nullable argument may be left out.
     */
    @NonNull
    Query build(@NonNull String schema, @NonNull String collection,
                @Nullable Integer page, @Nullable Integer perPage,
                @Nullable String filter, @Nullable String fulltext,
                @Nullable String sort, @Nullable Collection<Field> expand,
                @Nullable Collection<Field> fields);
}
