/*
 * Translates a parsed fulltext RSQL tree into an ArangoDB SEARCH condition with bind variables.
 * AND and OR nodes recurse into their children, merge the children's variables and join the
 * non-empty parts inside parentheses. Each comparison resolves its operation and the field's view
 * analyzer, then builds its part through RsqlFulltextOperation. The visitor is stateful:
 * argCounter advances as comparisons bind variables, so every bind name in one tree is distinct.
 * Its result is therefore only meaningful for a single traversal.
 */
package sx.microservices.framework.storage.query.search.impl;

import cz.jirutka.rsql.parser.ast.AndNode;
import cz.jirutka.rsql.parser.ast.ComparisonNode;
import cz.jirutka.rsql.parser.ast.LogicalNode;
import cz.jirutka.rsql.parser.ast.NoArgRSQLVisitorAdapter;
import cz.jirutka.rsql.parser.ast.Node;
import cz.jirutka.rsql.parser.ast.OrNode;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;
import io.micronaut.core.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sx.microservices.framework.error.RsqlException;
import sx.microservices.framework.repository.index.ViewIndex;
import sx.microservices.framework.service.configurator.impl.RepositoryViewIndexConfigurator;
import sx.microservices.framework.storage.query.Query;
import sx.microservices.framework.storage.query.search.RsqlFulltextOperation;

/**
 *
 * Implementation of visitor that processes SEARCH RSQL and creates the AQL query part
 * which is later used for FULLTEXT search
 */
public class ArangoRsqlSearchVisitor extends NoArgRSQLVisitorAdapter<Query> {

	private static final Logger logger = LoggerFactory.getLogger(ArangoRsqlSearchVisitor.class);
	private static final ViewIndex.ViewAnalyzer DEFAULT_ANALYZER = ViewIndex.ViewAnalyzer.TEXT_RU;

	private final RepositoryViewIndexConfigurator configurator;
	private final String schema;
	private final String targetName;
	/**
	 * The number for the next bind variable, shared across the whole traversal; it starts at the
	 * caller's value so several search parts in one request can avoid clashing names.
	 */
	private int argCounter;

	public ArangoRsqlSearchVisitor(@Nullable String schema, String targetName, int argCounter, RepositoryViewIndexConfigurator configurator) {
		this.schema = schema;
		this.targetName = targetName;
		this.argCounter = argCounter;
		this.configurator = configurator;
	}

	@Override
	public Query visit(AndNode node) {
		return visitNode(node);
	}

	@Override
	public Query visit(OrNode node) {
		return visitNode(node);
	}

	private Query visitNode(LogicalNode node) {
		// Initialize string joiner joining children with the logical operator
		final StringJoiner fulltextJoiner = new StringJoiner(node instanceof OrNode ? " OR " : " AND ");

		// Parse children nodes recursively
		final Map<String, Object> vars = new HashMap<>();
		// Children are visited in order, so variable numbers follow their left-to-right position
		// in the RSQL.
		for (Node child : node.getChildren()) {
			final Query accepted = child.accept(this);
			vars.putAll(accepted.getVars());
			// A comparison without a non-empty argument gives no part and is left out of the join.
			if (!accepted.isEmpty()) {
				fulltextJoiner.add(accepted.getQuery());
			}
		}

		// When every child was empty the joiner yields "", and wrap keeps it "", so an enclosing
		// group drops this node as well.
		final String fulltext = wrap(fulltextJoiner.toString());
		return new Query(fulltext).variables(vars);
	}

	@NonNull
	private String wrap(@Nullable String s) {
		return StringUtils.isEmpty(s) ? "" : "(" + s + ")";
	}

	@Override
	public Query visit(ComparisonNode node) {

		final RsqlFulltextOperation op =
				RsqlFulltextOperation.as(node.getOperator())
						.orElseThrow(() -> new RsqlException("Fulltext RSQL operation is not supported: " + node.getOperator()));

		// The RSQL selector id is matched against the view field _key; other selectors pass
		// through unchanged.
		final String fieldName = node.getSelector().equals("id") ? "_key" : node.getSelector();
		// Only indexes for this exact field are kept; if two indexes name the same field,
		// Collectors.toMap throws IllegalStateException.
		final Map<String, ViewIndex.ViewAnalyzer> fieldToAnalyzer = configurator.getViewIndexes(schema)
				.stream()
				.filter(index -> index.getField().equals(fieldName))
				.collect(Collectors.toMap(ViewIndex::getField, ViewIndex::getAnalyzer));

		// A field with no view index falls back to the TEXT_RU analyzer.
		final ViewIndex.ViewAnalyzer analyzer = fieldToAnalyzer.getOrDefault(fieldName, DEFAULT_ANALYZER);
		final Query query;
		if (RsqlFulltextOperation.IN == op) {
			// getArguments always returns a present Optional, so =in= binds the list of non-empty
			// arguments as one variable even when that list is empty.
			query = getArguments(node.getArguments())
					.map(a -> op.getInQuery(argCounter, targetName, fieldName, a, analyzer))
					.orElse(Query.empty());
		} else {
			// Only the first non-empty argument is used; if there is none the comparison becomes
			// an empty query and its parent skips it.
			query = getArgument(node.getArguments())
					.map(a -> op.getQuery(argCounter, targetName, fieldName, a, analyzer))
					.orElse(Query.empty());
		}

		// With a starting value of 0, a==x binds variable 0 and sets the counter to 1; a following
		// multi-word =searchphrase= then binds 1 and 2 and sets it to 3.
		argCounter += query.getVars().size();
		logger.trace("Building Search Query part for Schema '{}' and field '{}' and {} arguments",
				schema, fieldName, query.getVars().size());

		return query;
	}

	private Optional<String> getArgument(List<String> arguments) {
		return arguments.stream()
				.map(String::valueOf)
				.filter(StringUtils::isNotEmpty)
				.findFirst();
	}

	private Optional<List<String>> getArguments(List<String> arguments) {
		return Optional.of(arguments.stream()
				.map(String::valueOf)
				.filter(StringUtils::isNotEmpty)
				.collect(Collectors.toList()));
	}
}
