/*
 * Equality operator whose RSQL operator, query operator and multi-argument and negative flags all
 * come from RsqlStandardOperation.EQUAL. Its two query methods add one special case before falling
 * back to the base class: the literal string "null" as a value matches a field that is either null
 * or an empty string.
 */
package sx.microservices.framework.storage.query.filter.operators;

import cz.jirutka.rsql.parser.ast.ComparisonOperator;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;

import jakarta.inject.Singleton;

import sx.microservices.framework.storage.query.Query;
import sx.microservices.framework.storage.query.filter.RsqlStandardOperation;
import sx.microservices.framework.storage.query.filter.modifiers.FieldModifier;

/**
 * "==" (equals) operation with param.
 *
 */
@Singleton
public class EqualRsqlOperator extends AbstractRsqlOperator {

    @NonNull
    @Override
    public Query getQuery(@NonNull String targetName,
                          @NonNull String field,
                          @NonNull String argumentName,
                          @NonNull Object value,
                          @Nullable FieldModifier fieldModifier) {
        // For value "null", target "doc" and field "name", this returns "(doc.name OP null ||
        // doc.name OP '')" with no bound variable, and any field modifier is ignored.
        if ("null".equals(value)) {
            return new Query("(" + targetName + "." + field + " " + getArangoOperator() + " null || " + targetName + "." + field + " " + getArangoOperator() + " '')");
        }
        return super.getQuery(targetName, field, argumentName, value, fieldModifier);
    }

    @NonNull
    @Override
    public Query getQueryUndefined(@NonNull String targetName,
                                   @NonNull String field,
                                   @NonNull String argumentRawName,
                                   @NonNull Object argumentRawValue,
                                   @NonNull String argumentCastedName,
                                   @NonNull Object argumentCastedValue,
                                   @Nullable FieldModifier fieldModifier) {
        // Only the raw value is checked; on a match the cast argument is dropped and the same
        // null-or-empty condition is returned without variables.
        if ("null".equals(argumentRawValue)) {
            return new Query("(" + targetName + "." + field + " " + getArangoOperator() + " null || " + targetName + "." + field + " " + getArangoOperator() + " '')");
        }
        return super.getQueryUndefined(targetName,
                field,
                argumentRawName,
                argumentRawValue,
                argumentCastedName,
                argumentCastedValue,
                fieldModifier);
    }

    @NonNull
    @Override
    public ComparisonOperator getRsqlOperator() {
        return RsqlStandardOperation.EQUAL.getRsql();
    }

    @NonNull
    @Override
    public String getArangoOperator() {
        return RsqlStandardOperation.EQUAL.getArango();
    }

    @Override
    public boolean isMultiArgument() {
        return RsqlStandardOperation.EQUAL.isMultiArgument();
    }

    @Override
    public boolean isNegative() {
        // The base getQueryUndefined reads this flag to choose between && and ||.
        return RsqlStandardOperation.EQUAL.isNegative();
    }
}
