/*
 * Turns the RSQL NOT LIKE comparison into an ArangoDB negated pattern filter, permitted only while
 * the injected RegistryStorageConfig enables LIKE. getQuery checks that switch, converts '*'
 * wildcards to '%', stringifies and optionally modifies the field, then binds the pattern under
 * the argument name. The operator token and the flags come from RsqlStandardOperation.NOT_LIKE.
 */
package sx.microservices.framework.storage.query.filter.operators;

import cz.jirutka.rsql.parser.ast.ComparisonOperator;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import sx.microservices.framework.config.storage.RegistryStorageConfig;
import sx.microservices.framework.error.RsqlException;
import sx.microservices.framework.storage.query.Query;
import sx.microservices.framework.storage.query.filter.RsqlStandardOperation;
import sx.microservices.framework.storage.query.filter.modifiers.FieldModifier;

@Singleton
public class NotLikeRsqlOperator extends AbstractRsqlOperator {

    /**
     * The config is consulted on each getQuery call, so toggling the LIKE setting affects every
     * later query.
     */
    private final RegistryStorageConfig storageConfig;

    @Inject
    public NotLikeRsqlOperator(RegistryStorageConfig storageConfig) {
        this.storageConfig = storageConfig;
    }

    @Override
    @NonNull
    public Query getQuery(
            @NonNull String targetName, @NonNull String field,
            @NonNull String argumentName, @NonNull Object value,
            @Nullable FieldModifier fieldModifier
    ) {
        // The negated form has no switch of its own. When LIKE is disabled, this throws with the
        // same message as the LIKE operator, before any query is built.
        if (!storageConfig.getOperators().isLikeEnabled()) {
            throw new RsqlException("Operator LIKE is disabled by Service Configuration and is not permitted!");
        }

        // Any argument object is turned into text with String.valueOf, and every '*' becomes '%'.
        // For example, "*test" is bound as "%test". Characters other than '*' are left as given.
        var likeValue = String.valueOf(value).replace('*', '%');
        var fullField = stringify(targetName, field);
        if (fieldModifier != null) {
            fullField = fieldModifier.modify(fullField);
        }
        return new Query(fullField + " " + getArangoOperator() + " @" + argumentName)
                .variable(argumentName, likeValue);
    }

    @NonNull
    @Override
    public ComparisonOperator getRsqlOperator() {
        return RsqlStandardOperation.NOT_LIKE.getRsql();
    }

    @NonNull
    @Override
    public String getArangoOperator() {
        return RsqlStandardOperation.NOT_LIKE.getArango();
    }

    @Override
    public boolean isMultiArgument() {
        return RsqlStandardOperation.NOT_LIKE.isMultiArgument();
    }

    @Override
    public boolean isNegative() {
        return RsqlStandardOperation.NOT_LIKE.isNegative();
    }

    /**
     * Declared not castable, consistent with getQuery turning the value into a string itself.
     */
    @Override
    public boolean isCastable() {
        return false;
    }

}
