/*
 * Maps RSQL not-equal onto an ArangoDB inequality filter, with a special case for the literal
 * string "null". Both getQuery and getQueryUndefined intercept that value and return a fixed
 * expression that requires the field to differ from both null and the empty string. Any other
 * value falls through to the inherited AbstractRsqlOperator implementations. The operator token
 * and the flags come from RsqlStandardOperation.NOT_EQUAL.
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
public class NotEqualRsqlOperator extends AbstractRsqlOperator {

    @Override
    @NonNull
    public Query getQuery(
            @NonNull String targetName, @NonNull String field,
            @NonNull String argumentName, @NonNull Object value,
            @Nullable FieldModifier fieldModifier
    ) {
        // The match is exact and case-sensitive, so "NULL" goes to the superclass. This branch
        // writes target.field directly instead of using stringify, skips the fieldModifier and
        // binds no variable. With target d and field name it yields "(d.name O null && d.name O
        // '')", where O is the Arango operator.
        if ("null".equals(value)) { // Targets that contain some non-empty value
            return new Query("("
                    + targetName + "." + field + " " + getArangoOperator() + " null && "
                    + targetName + "." + field + " " + getArangoOperator() + " '')");
        }
        return super.getQuery(targetName, field, argumentName, value, fieldModifier);
    }

    @Override
    @NonNull
    public Query getQueryUndefined(
            @NonNull String targetName, @NonNull String field,
            @NonNull String argumentRawName, @NonNull Object argumentRawValue,
            @NonNull String argumentCastedName, @NonNull Object argumentCastedValue,
            @Nullable FieldModifier fieldModifier
    ) {
        // Only the raw value is tested, so a casted value alone never triggers the special case.
        // The expression is identical to the one getQuery builds, so the two must be changed
        // together.
        if ("null".equals(argumentRawValue)) { // Targets that contain some non-empty value
            return new Query("("
                    + targetName + "." + field + " " + getArangoOperator() + " null && "
                    + targetName + "." + field + " " + getArangoOperator() + " '')");
        }
        // Passes every argument through unchanged, including both the raw and the casted names and
        // values.
        return super.getQueryUndefined(
                targetName, field, argumentRawName, argumentRawValue, argumentCastedName, argumentCastedValue, fieldModifier
        );
    }

    @NonNull
    @Override
    public ComparisonOperator getRsqlOperator() {
        return RsqlStandardOperation.NOT_EQUAL.getRsql();
    }

    @NonNull
    @Override
    public String getArangoOperator() {
        return RsqlStandardOperation.NOT_EQUAL.getArango();
    }

    @Override
    public boolean isMultiArgument() {
        return RsqlStandardOperation.NOT_EQUAL.isMultiArgument();
    }

    @Override
    public boolean isNegative() {
        return RsqlStandardOperation.NOT_EQUAL.isNegative();
    }

}
