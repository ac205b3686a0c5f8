/*
 * Turns one comparison into a query fragment with bound variables. getQuery builds "target.field
 * OP @argumentName" and binds the value under argumentName, where OP is the subclass's
 * getArangoOperator. getQueryUndefined calls getQuery twice, once with the raw argument and once
 * with the cast one, and wraps both in one parenthesised expression with both variable sets.
 * Subclasses supply the operator strings and the isNegative flag, which decides how the two halves
 * are joined.
 */
package sx.microservices.framework.storage.query.filter.operators;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;

import sx.microservices.framework.storage.query.Query;
import sx.microservices.framework.storage.query.filter.RsqlOperator;
import sx.microservices.framework.storage.query.filter.modifiers.FieldModifier;

/**
 * Base for operations.
 *
 */
public abstract class AbstractRsqlOperator implements RsqlOperator {

    /**
     * stringify fills this pattern; with targetName "doc" and field "age" it gives
     * "TO_STRING(doc.age)".
     */
    private static final String STRINGIFY_PATTERN = "TO_STRING(%s.%s)";

    @Override
    @NonNull
    public Query getQuery(@NonNull String targetName,
                          @NonNull String field,
                          @NonNull String argumentName,
                          @NonNull Object value,
                          @Nullable FieldModifier fieldModifier) {

        String fullFieldName = targetName + "." + field;
        // The modifier receives the joined name, such as "doc.name", and its return value replaces
        // it in the query.
        if (fieldModifier != null) {
            fullFieldName = fieldModifier.modify(fullFieldName);
        }

        // With target "doc", field "age", argument "p1" and an operator "<", this gives "doc.age <
        // @p1", and the value is bound under "p1".
        String query = fullFieldName + " " + getArangoOperator() + " @" + argumentName;
        return new Query(query).variable(argumentName, value);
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

        // Negative operators join the raw and cast conditions with &&, all others with ||.
        String linkage = this.isNegative() ? " && " : " || ";

        Query queryRaw = getQuery(targetName, field, argumentRawName, argumentRawValue, fieldModifier);
        Query queryCasted = getQuery(targetName, field, argumentCastedName, argumentCastedValue, fieldModifier);
        String query = "(" + queryRaw.getQuery() + linkage + queryCasted.getQuery() + ")";
        return new Query(query).variables(queryRaw.getVars()).variables(queryCasted.getVars());
    }

    @Override
    public boolean isCastable() {
        // Subclasses that do not override this report themselves as castable.
        return true;
    }

    String stringify(@NonNull String targetName,
                     @NonNull String field) {
        return String.format(STRINGIFY_PATTERN, targetName, field);
    }
}
