/*
 * Turns an RSQL filter string into an AQL FILTER clause with bind variables. The constructor
 * registers every injected RsqlOperator twice: once in a map keyed by symbol, which each visitor
 * receives, and once in the set of operators the RSQL parser accepts. Each parse call builds a new
 * visitor, walks the parsed tree with it and puts FILTER in front of the resulting expression.
 * Errors are rethrown as RsqlException unless they are already a known error type.
 */
package sx.microservices.framework.storage.query.filter.impl;

import cz.jirutka.rsql.parser.RSQLParser;
import cz.jirutka.rsql.parser.ast.ComparisonOperator;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.util.StringUtils;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sx.microservices.framework.error.RsqlException;
import sx.microservices.framework.service.schema.SchemaManager;
import sx.microservices.framework.storage.query.Query;
import sx.microservices.framework.storage.query.filter.FilterParser;
import sx.microservices.framework.storage.query.filter.RsqlOperator;
import sx.microservices.framework.util.BeanUtils;
import sx.microservices.registry.handlers.error.StatusException;

/**
 * Implementation of default parser to prepare RSQL into ArangoDB query syntax.
 */
@Singleton
public class ArangoFilterParser implements FilterParser {

    private final Logger logger = LoggerFactory.getLogger(BeanUtils.getBeanOriginal(getClass()));

    private final Map<String, RsqlOperator> rsqlOperatorMap;
    private final RSQLParser rsqlParser;
    private final SchemaManager schemaManager;

    @Inject
    public ArangoFilterParser(final SchemaManager schemaManager,
                              final List<RsqlOperator> operators) {
        this.schemaManager = schemaManager;

        // Map.copyOf makes the map unmodifiable, which matters because every visitor shares it. A
        // duplicate symbol makes toMap throw when the bean is created.
        this.rsqlOperatorMap = Map.copyOf(operators.stream()
                .collect(Collectors.toMap(o -> o.getRsqlOperator().getSymbol(), o -> o)));

        final Set<ComparisonOperator> comparisonOperators = operators.stream()
                .map(RsqlOperator::getRsqlOperator)
                .collect(Collectors.toSet());
        // The parser rejects any comparison whose operator is not in this set. Such errors end up
        // in the generic catch below and are rethrown as RsqlException.
        this.rsqlParser = new RSQLParser(comparisonOperators);
    }

    @Override
    public @NonNull
    Query parse(final String schema, final String rsql, final @NonNull String targetName, final int fieldCounter) {
        // A null or empty RSQL string returns an empty query without being parsed.
        if (StringUtils.isEmpty(rsql)) {
            return Query.empty();
        } else {
            try {
                // A new visitor is built for each call from that call's schema, target name and
                // starting field counter, while the operator map is shared.
                final ArangoRsqlFilterVisitor filterVisitor = new ArangoRsqlFilterVisitor(schema, targetName, schemaManager, rsqlOperatorMap, fieldCounter);
                final Query query = rsqlParser.parse(rsql).accept(filterVisitor);
                // If the visitor produces nothing, the result is Query.empty() instead of a bare
                // FILTER keyword.
                if (query.isEmpty()) {
                    return Query.empty();
                }
                logger.trace("FILTER QUERY for Schema '{}' for RSQL '{}' with Parameters {} and Query:\nFILTER {}", schema, rsql, query.getVars(), query.getQuery());
                // An expression E becomes the text FILTER E, and the visitor's variables are
                // carried over unchanged.
                return new Query(new StringBuilder()
                        .append("FILTER ")
                        .append(query.getQuery())
                        .toString())
                        .variables(query.getVars());
            } catch (StatusException | RsqlException e) {
                // These exception types are passed on as they are, so the generic handler below
                // does not wrap them again.
                throw e;
            } catch (Exception e) {
                // For any other failure, including RSQL syntax errors, the message of the cause is
                // used if there is one. The RSQL text is added to the message.
                final Throwable ex = e.getCause() == null ? e : e.getCause();
                throw new RsqlException("Malformed RSQL FILTER parameter '{}' failed with: {}", rsql, ex.getMessage());
            }
        }
    }

}
