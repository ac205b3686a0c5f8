/*
 * Registers the RSQL in comparison as a singleton operator. Its RSQL token, ArangoDB operator text
 * and its multi-argument and negation flags all come from RsqlStandardOperation.IN. Query building
 * is inherited from AbstractRsqlOperator, since no getQuery method is overridden here.
 */
package sx.microservices.framework.storage.query.filter.operators;

import cz.jirutka.rsql.parser.ast.ComparisonOperator;

import io.micronaut.core.annotation.NonNull;

import jakarta.inject.Singleton;

import sx.microservices.framework.storage.query.filter.RsqlStandardOperation;

@Singleton
public class InRsqlOperator extends AbstractRsqlOperator {

    @NonNull
    @Override
    public ComparisonOperator getRsqlOperator() {
        return RsqlStandardOperation.IN.getRsql();
    }

    @NonNull
    @Override
    public String getArangoOperator() {
        return RsqlStandardOperation.IN.getArango();
    }

    /**
     * The enum entry, not this class, decides whether a list of values is accepted.
     */
    @Override
    public boolean isMultiArgument() {
        return RsqlStandardOperation.IN.isMultiArgument();
    }

    @Override
    public boolean isNegative() {
        return RsqlStandardOperation.IN.isNegative();
    }

}
