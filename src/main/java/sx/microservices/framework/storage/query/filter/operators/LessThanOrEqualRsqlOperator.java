/*
 * Converts the RSQL less-than-or-equal comparison into a single-argument ArangoDB filter. The
 * operator text and the flags come from RsqlStandardOperation.LESS_THAN_OR_EQUAL.
 * getQueryUndefined builds the expression from the inherited stringify helper, an optional
 * FieldModifier and a bind parameter named after the raw argument.
 */
package sx.microservices.framework.storage.query.filter.operators;

import cz.jirutka.rsql.parser.ast.ComparisonOperator;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;

import jakarta.inject.Singleton;

import sx.microservices.framework.storage.query.Query;
import sx.microservices.framework.storage.query.filter.RsqlStandardOperation;
import sx.microservices.framework.storage.query.filter.modifiers.FieldModifier;

@Singleton
public class LessThanOrEqualRsqlOperator extends AbstractRsqlOperator {

    @Override
    @NonNull
    public Query getQueryUndefined(
            @NonNull String targetName, @NonNull String field,
            @NonNull String argumentRawName, @NonNull Object argumentRawValue,
            @NonNull String argumentCastedName, @NonNull Object argumentCastedValue,
            @Nullable FieldModifier fieldModifier
    ) {
        var fullField = stringify(targetName, field);
        // The modifier wraps the full text produced by stringify. When no modifier is given, that
        // text is used directly.
        if (fieldModifier != null) {
            fullField = fieldModifier.modify(fullField);
        }
        var query = String.format("%s %s @%s", fullField, getArangoOperator(), argumentRawName);
        return new Query(query).variable(argumentRawName, argumentRawValue);
    }

    @NonNull
    @Override
    public ComparisonOperator getRsqlOperator() {
        return RsqlStandardOperation.LESS_THAN_OR_EQUAL.getRsql();
    }

    @NonNull
    @Override
    public String getArangoOperator() {
        return RsqlStandardOperation.LESS_THAN_OR_EQUAL.getArango();
    }

    /**
     * Both flags are delegated to the same enum entry, so that entry alone defines how the
     * operator is classified.
     */
    @Override
    public boolean isMultiArgument() {
        return RsqlStandardOperation.LESS_THAN_OR_EQUAL.isMultiArgument();
    }

    @Override
    public boolean isNegative() {
        return RsqlStandardOperation.LESS_THAN_OR_EQUAL.isNegative();
    }

}
