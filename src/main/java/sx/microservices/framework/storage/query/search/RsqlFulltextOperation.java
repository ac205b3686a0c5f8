package sx.microservices.framework.storage.query.search;

import cz.jirutka.rsql.parser.ast.ComparisonOperator;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import sx.microservices.framework.repository.index.ViewIndex;
import sx.microservices.framework.storage.query.Query;

/**
 * FULLTEXT SEARCH operations that are supported with underlying ArangoDB technology.
 * <pre>
 *
 * SEARCH / ANY / ALL:
 *
 * 		== / =in= - identity match.
 * 		=search= - search for ALL calculated tokens using Analyzer.
 *      =searchany= - search for ANY calculated token using Analyzer.
 *      =searchsequence= - search for PHRASE / SEQUENCE match using Analyzer.
 *      =searchphrase= - search for ALL tokens except the last word and a PREFIX match of the last word using Analyzer.
 *      =searchprefix= - search for PREFIX match using Analyzer.
 *
 * </pre>
 */
public enum RsqlFulltextOperation {

	/**
	 * Candidate is calculated as Tokens using Analyzer
	 * and ALL of them must be present in the field.
	 */
	SEARCH(
			new ComparisonOperator("=search="),
			"ANALYZER(TOKENS(%s, '%s') ALL IN %s.%s, '%s')"
	),

	/**
	 * Candidate is calculated as Tokens using Analyzer
	 * and at least one of them must be present in the field.
	 */
	SEARCH_ANY(
			new ComparisonOperator("=searchany="),
			"ANALYZER(%s.%s IN TOKENS(%s, '%s'), '%s')"
	),

	/**
	 * Candidate is matched as a PHRASE using Analyzer.
	 */
	SEARCH_SEQUENCE(
			new ComparisonOperator("=searchsequence="),
			"PHRASE(%s.%s, %s, '%s')"
	),

	/**
	 * All words except the last must be present in the field and the last word is matched as a PREFIX,
	 * both using Analyzer.
	 */
	SEARCH_PHRASE(
			new ComparisonOperator("=searchphrase="),
			"ANALYZER(TOKENS(%s, '%s') ALL IN %s.%s, '%s')" +
			" AND " +
			"ANALYZER(STARTS_WITH(%s.%s, FIRST(TOKENS(%s, '%s'))), '%s')"
	),

	/**
	 * Candidate is matched as a PREFIX using Analyzer.
	 */
	SEARCH_PREFIX(
			new ComparisonOperator("=searchprefix="),
			"ANALYZER(STARTS_WITH(%s.%s, FIRST(TOKENS(%s, '%s'))), '%s')"
	),

	/**
	 * IDENTITY and IN have no analyzer placeholder. String.format ignores the extra arguments that
	 * getQuery and getInQuery pass.
	 */
	IDENTITY(
			new ComparisonOperator("=="),
			"%s.%s == %s"
	),

	IN(
			new ComparisonOperator("=in=", true),
			"%s.%s IN %s"
	);

	private static final String SEARCH_VAR = "search_var_";

	/**
	 * Keyed by operator symbol. toMap throws at class initialisation if two constants share a
	 * symbol.
	 */
	private static final Map<String, RsqlFulltextOperation> ALL = Arrays.stream(values())
			.collect(Collectors.toMap(o -> o.getRsql().getSymbol(), o -> o));

	private static final Set<ComparisonOperator> ALL_FILTERS = Arrays.stream(values())
			.map(RsqlFulltextOperation::getRsql)
			.collect(Collectors.toSet());

	private final ComparisonOperator rsql;
	private final String arango;

	RsqlFulltextOperation(ComparisonOperator rsql, String arango) {
		this.rsql = rsql;
		this.arango = arango;
	}

	public ComparisonOperator getRsql() {
		return rsql;
	}

	public Query getQuery(int argNumber, String target, String field, String value, ViewIndex.ViewAnalyzer analyzer) {
		// Bind variable name: target docs with argNumber 3 gives search_var_docs3, referenced in
		// the query as @search_var_docs3.
		final String arg = SEARCH_VAR + target + argNumber;
		final String analyzerValue = analyzer.getText();
		final String attr = attribute(field);
		if (SEARCH_PHRASE.equals(this)) {
			// Words are split on single spaces. One word falls back to a prefix match and uses one
			// variable. More words use two variables, argNumber and argNumber + 1, so callers must
			// advance their counter by the returned variable count.
			final List<String> words = Arrays.asList(value.split(" "));
			if (words.size() <= 1) {
				return SEARCH_PREFIX.getQuery(argNumber, target, field, value, analyzer);
			}

			final String arg2 = SEARCH_VAR + target + (argNumber+1);
			final String query = String.format(this.arango, "@" + arg, analyzerValue, target, attr, analyzerValue, target, attr, "@" + arg2, analyzerValue, analyzerValue);
			// All words except the last must match as tokens, and the last matches as a prefix:
			// "red big car" binds "red big" and "car".
			final String allInTokens = words.stream().limit(words.size() - 1L).collect(Collectors.joining(" "));
			return new Query(query).variable(arg, allInTokens).variable(arg2, words.get(words.size() - 1));
		}

		if (SEARCH.equals(this)) {
			// SEARCH puts the bind variable before the field, while the remaining templates put
			// the field first.
			final String query = String.format(this.arango, "@" + arg, analyzerValue, target, attr, analyzerValue);
			return new Query(query).variable(arg, value);
		}

		final String query = String.format(this.arango, target, attr, "@" + arg, analyzerValue, analyzerValue);
		return new Query(query).variable(arg, value);
	}

	public Query getInQuery(int argNumber, String target, String field, List<String> values, ViewIndex.ViewAnalyzer analyzer) {
		final String arg = SEARCH_VAR + target + argNumber;
		final String analyzerValue = analyzer.getText();
		final String query = String.format(this.arango, target, attribute(field), "@" + arg, analyzerValue, analyzerValue);
		// The whole list is bound to a single variable, even an empty one (the Collection overload
		// would skip it and leave the parameter unbound).
		return new Query(query).variable(arg, (Object) values);
	}

	private static String attribute(String field) {
		// Each dotted segment is backtick-quoted. Backslashes are escaped before backticks so the
		// added escapes are not doubled: a.b`c becomes `a`.`b\`c`. The -1 limit keeps empty
		// segments.
		return Arrays.stream(field.split("\\.", -1))
				.map(part -> "`" + part.replace("\\", "\\\\").replace("`", "\\`") + "`")
				.collect(Collectors.joining("."));
	}

	public static Set<ComparisonOperator> getOperators() {
		return ALL_FILTERS;
	}

	public static Optional<RsqlFulltextOperation> as(ComparisonOperator operator) {
		return Optional.ofNullable(ALL.get(operator.getSymbol()));
	}
}
