/*
 * Translates the RSQL greater-than-or-equal comparison into a single-argument ArangoDB filter
 * fragment. The RSQL token, the Arango operator text and the multi-argument and negation flags are
 * all read from RsqlStandardOperation.GREATER_THAN_OR_EQUAL. getQueryUndefined assembles the
 * filter from the inherited stringify helper and an optional FieldModifier.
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
public class GreaterThanOrEqualRsqlOperator extends AbstractRsqlOperator {

    @Override
    @NonNull
    public Query getQueryUndefined(
            @NonNull String targetName, @NonNull String field,
            @NonNull String argumentRawName, @NonNull Object argumentRawValue,
            @NonNull String argumentCastedName, @NonNull Object argumentCastedValue,
            @Nullable FieldModifier fieldModifier
    ) {
        var fullField = stringify(targetName, field);
        // The modifier receives the text that stringify built from target and field, so it wraps
        // the whole reference. A null modifier leaves that text as it is.
        if (fieldModifier != null) {
            fullField = fieldModifier.modify(fullField);
        }
        var query = String.format("%s %s @%s", fullField, getArangoOperator(), argumentRawName);
        return new Query(query).variable(argumentRawName, argumentRawValue);
    }

    @NonNull
    @Override
    public ComparisonOperator getRsqlOperator() {
        return RsqlStandardOperation.GREATER_THAN_OR_EQUAL.getRsql();
    }

    @NonNull
    @Override
    public String getArangoOperator() {
        return RsqlStandardOperation.GREATER_THAN_OR_EQUAL.getArango();
    }

    /**
     * Both flags come from the same enum entry, so editing that entry changes how this operator is
     * classified wherever the flags are read.
     */
    @Override
    public boolean isMultiArgument() {
        return RsqlStandardOperation.GREATER_THAN_OR_EQUAL.isMultiArgument();
    }

    @Override
    public boolean isNegative() {
        return RsqlStandardOperation.GREATER_THAN_OR_EQUAL.isNegative();
    }

}
