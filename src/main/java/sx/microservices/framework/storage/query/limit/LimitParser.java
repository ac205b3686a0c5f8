package sx.microservices.framework.storage.query.limit;

import sx.microservices.framework.storage.query.Query;

/**
 * Turns an offset range or a page into the LIMIT part of a query. "to" is an exclusive end offset,
 * not a count.
 */
public interface LimitParser {

	/**
	 * Create a Query for LIMIT statement with the given from and to parameters
	 *
	 * @param from the offset from which to skip
	 * @param to   the offset to which to show
	 *
	 * @return the Query for the statement
	 */
	Query parse( Integer from, Integer to );

	/**
	 * Create a Query for LIMIT statement with the given page and perPage parameters
	 *
	 * @param page the page to show
	 * @param perPage the number of items per page
	 *
	 * @return the Query for the statement
	 */
	Query parsePages( Integer page, Integer perPage );

}
