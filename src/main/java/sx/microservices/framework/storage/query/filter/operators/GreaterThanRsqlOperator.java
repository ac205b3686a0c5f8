/*
 * Maps the RSQL greater-than comparison onto a single-argument ArangoDB filter. The operator text
 * and the flags are all taken from RsqlStandardOperation.GREATER_THAN. getQueryUndefined joins the
 * stringified field, after an optional FieldModifier, with a bind parameter named after the raw
 * argument.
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
public class GreaterThanRsqlOperator extends AbstractRsqlOperator {

    @Override
    @NonNull
    public Query getQueryUndefined(
            @NonNull String targetName, @NonNull String field,
            @NonNull String argumentRawName, @NonNull Object argumentRawValue,
            @NonNull String argumentCastedName, @NonNull Object argumentCastedValue,
            @Nullable FieldModifier fieldModifier
    ) {
        var fullField = stringify(targetName, field);
        // The modifier rewrites the already stringified field, and the null case keeps it
        // untouched.
        if (fieldModifier != null) {
            fullField = fieldModifier.modify(fullField);
        }
        var query = String.format("%s %s @%s", fullField, getArangoOperator(), argumentRawName);
        return new Query(query).variable(argumentRawName, argumentRawValue);
    }

    @NonNull
    @Override
    public ComparisonOperator getRsqlOperator() {
        return RsqlStandardOperation.GREATER_THAN.getRsql();
    }

    @NonNull
    @Override
    public String getArangoOperator() {
        return RsqlStandardOperation.GREATER_THAN.getArango();
    }

    /**
     * This flag is read from the enum rather than fixed here, so the entry controls how many
     * arguments the operator takes.
     */
    @Override
    public boolean isMultiArgument() {
        return RsqlStandardOperation.GREATER_THAN.isMultiArgument();
    }

    @Override
    public boolean isNegative() {
        return RsqlStandardOperation.GREATER_THAN.isNegative();
    }

}
