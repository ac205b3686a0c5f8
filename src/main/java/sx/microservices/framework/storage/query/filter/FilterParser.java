package sx.microservices.framework.storage.query.filter;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;

import sx.microservices.framework.storage.query.Query;

/**
 * Abstraction to parse RSQL filter query into database query.
 */
public interface FilterParser {

    /**
     * Parse RSQL filter query into text query.
     *
     * @param rsql       RSQL query
     * @param targetName Target name
     * @return Valid filter query or empty query in case of RSQL is empty
     */
    @NonNull
    default Query parse(@Nullable String rsql, @NonNull String targetName) {
        // Delegates with no schema key and a field counter starting at 0.
        return parse(null, rsql, targetName, 0);
    }

    /**
     * Parse RSQL filter query into text query.
     *
     * @param schema     Schema key
     * @param rsql       RSQL query
     * @param targetName Target name
     * @return Valid filter query or empty query in case of RSQL is empty
     */
    @NonNull
    default Query parse(@Nullable String schema, @Nullable String rsql, @NonNull String targetName) {
        // Same as the three-argument form, but the field counter still starts at 0.
        return parse(schema, rsql, targetName, 0);
    }

    /**
     * Parse RSQL filter query into text query.
     *
     * @param schema       Schema key
     * @param rsql         RSQL query
     * @param targetName   Target name
     * @param fieldCounter Initial field counter
     * @return Valid filter query or empty query in case of RSQL is empty
     */
    @NonNull
    Query parse(@Nullable String schema, @Nullable String rsql, @NonNull String targetName, int fieldCounter);

}
