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
     * The RSQL symbol is the key ArangoFilterParser uses to map operators, so each bean needs a
     * distinct symbol.
     */
    @NonNull
    default String name() {
        return getRsqlOperator().getSymbol();
    }

    @NonNull
    Query getQuery(@NonNull String field,
                   @NonNull String nodeId,
                   @NonNull String selector,
                   @NonNull Object arguments,
                   @Nullable FieldModifier modifier);

    @NonNull
    Query getQueryUndefined(@NonNull String field,
                            @NonNull String nodeId,
                            @NonNull String selector,
                            @NonNull Object arguments,
                            @NonNull String key,
                            @NonNull Object example,
                            @Nullable FieldModifier modifier);

    /**
     * The RSQL parser accepts only the operators returned here by injected beans.
     */
    @NonNull
    ComparisonOperator getRsqlOperator();

    @NonNull
    String getArangoOperator();

    /**
     * Whether the arguments can be cast, as the operator reports it.
     */
    boolean isCastable();

    boolean isMultiArgument();

    boolean isNegative();

}
