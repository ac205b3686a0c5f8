/*
 * Defines one pluggable RSQL comparison operation that the filter parser can use. getRsqlOperator
 * tells the RSQL parser which symbol to accept, and the getQuery methods build the Query fragment
 * for one field and its argument. ArangoFilterParser keys each operator by its symbol, so every
 * implementation needs its own symbol.
 */
package sx.microservices.framework.storage.query.filter;

import cz.jirutka.rsql.parser.ast.ComparisonOperator;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;

import sx.microservices.framework.storage.query.Query;
import sx.microservices.framework.storage.query.filter.modifiers.FieldModifier;

/**
 * Abstraction of RSQL operation.
 */
public interface RsqlOperator {

    /**
     * Defaults to the operator's symbol, for example =like= for the LIKE operation, which is the
     * same key ArangoFilterParser stores the operator under.
     */
    @NonNull
    default String name() {
        return getRsqlOperator().getSymbol();
    }

    @NonNull
    Query getQuery(@NonNull String targetName,
                   @NonNull String field,
                   @NonNull String argumentName,
                   @NonNull Object value,
                   @Nullable FieldModifier fieldModifier);

    /**
     * Receives both the raw and the cast name and value of the argument, so an implementation can
     * build a query from either form.
     */
    @NonNull
    Query getQueryUndefined(@NonNull String targetName,
                            @NonNull String field,
                            @NonNull String argumentRawName,
                            @NonNull Object argumentRawValue,
                            @NonNull String argumentCastedName,
                            @NonNull Object argumentCastedValue,
                            @Nullable FieldModifier fieldModifier);

    /**
     * ArangoFilterParser collects these symbols into a map, and Collectors.toMap throws on
     * duplicate keys, so two beans returning the same symbol make the parser bean fail to build.
     */
    @NonNull
    ComparisonOperator getRsqlOperator();

    @NonNull
    String getArangoOperator();

    boolean isCastable();

    boolean isMultiArgument();

    boolean isNegative();

}
