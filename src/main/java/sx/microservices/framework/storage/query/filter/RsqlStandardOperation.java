/*
 * Pairs each common RSQL comparison operator with the matching ArangoDB operator text. The Rsql
 * builder uses getRsql to write filter strings, and isMultiArgument decides whether a value list
 * or a single value is expected.
 */
package sx.microservices.framework.storage.query.filter;

import cz.jirutka.rsql.parser.ast.ComparisonOperator;
import cz.jirutka.rsql.parser.ast.RSQLOperators;

/**
 * Collection of standard, most used operations and they RSQL and Arango alternatives.
 */
public enum RsqlStandardOperation {

    EQUAL(RSQLOperators.EQUAL, "=="),
    NOT_EQUAL(RSQLOperators.NOT_EQUAL, "!="),
    GREATER_THAN(RSQLOperators.GREATER_THAN, ">"),
    GREATER_THAN_OR_EQUAL(RSQLOperators.GREATER_THAN_OR_EQUAL, ">="),
    LESS_THAN(RSQLOperators.LESS_THAN, "<"),
    LESS_THAN_OR_EQUAL(RSQLOperators.LESS_THAN_OR_EQUAL, "<="),
    /**
     * RSQL =in= and =out= take a parenthesised list of values, which maps to the AQL IN and NOT IN
     * operators.
     */
    IN(RSQLOperators.IN, "IN"),
    NOT_IN(RSQLOperators.NOT_IN, "NOT IN"),
    /**
     * LIKE and NOT_LIKE are not RSQL built-ins, so their operators are created here. The parser
     * accepts =like= only if some registered RsqlOperator returns it.
     */
    LIKE(new ComparisonOperator("=like="), "LIKE"),
    NOT_LIKE(new ComparisonOperator("=notlike="), "NOT LIKE");


    private final ComparisonOperator rsql;
    private final String arango;

    RsqlStandardOperation(ComparisonOperator rsql,
                          String arango) {
        this.rsql = rsql;
        this.arango = arango;
    }

    public ComparisonOperator getRsql() {
        return rsql;
    }

    public String getArango() {
        return arango;
    }

    /**
     * Only IN and NOT_IN take a list of values. The Rsql builder sends them through addValues,
     * which writes (a,b,...).
     */
    public boolean isMultiArgument() {
        return this == NOT_IN || this == IN;
    }

    public boolean isNegative() {
        return equals(NOT_EQUAL) || equals(NOT_LIKE) || equals(NOT_IN);
    }
}
