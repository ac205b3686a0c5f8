package sx.microservices.framework.storage.query.search;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;

import sx.microservices.framework.storage.query.Query;

/**
 * Utility interface that is responsible for generating the ARANGO specific search query AQL
 * from the given RSQL.
 * <p>
 * Logical operations in the RSQL ( AND / OR ) are translated into the corresponding AQL operators
 * and every group is wrapped in parentheses.
 */
public interface SearchParser {

	/**
	 * Generates search part of the AQL request for the given RSQL search String for defined collection.
	 *
	 * @param targetName ARANGO collection / FULLTEXT VIEW name
	 * @param rsql the query RSQL; current FULLTEXT list of operations should be used for it.
	 * @return Readable filter for ARANGO FULLTEXT VIEWs
	 */
	@NonNull
	default Query parse(@Nullable String rsql, @NonNull String targetName) {
		// Parses without a schema and starts argument numbering at 0.
		return parse(null, rsql, targetName, 0);
	}

	/**
	 * Generates search part of the AQL request for the given RSQL search String for defined collection.
	 *
	 * @param schema schema used to look up the view indexes
	 * @param targetName ARANGO collection / FULLTEXT VIEW name
	 * @param rsql the query RSQL; current FULLTEXT list of operations should be used for it.
	 * @return Readable filter for ARANGO FULLTEXT VIEWs
	 */
	@NonNull
	default Query parse(@Nullable String schema, @Nullable String rsql, @NonNull String targetName) {
		// Argument numbering starts at 0. Generated bind names repeat for the same target and
		// counter, so combining several searches on one target needs the four-argument form with
		// counters that do not overlap.
		return parse(schema, rsql, targetName, 0);
	}

	/**
	 * Generates search part of the AQL request for the given RSQL search String for defined collection.
	 *
	 * @param schema schema used to look up the view indexes
	 * @param targetName ARANGO collection / FULLTEXT VIEW name
	 * @param rsql the query RSQL; current FULLTEXT list of operations should be used for it.
	 * @param argCounter starting number for the generated query arguments.
	 * @return Readable filter for ARANGO FULLTEXT VIEWs
	 */
	@NonNull
	Query parse(@Nullable String schema, @Nullable String rsql, @NonNull String targetName, int argCounter);
}
