/*
 * Builds the ArangoDB LIMIT clause as bound variables from a skip/show offset range; parsePages
 * turns a page number and page size into that range and passes it to parse.
 */
package sx.microservices.framework.storage.query.limit.impl;

import jakarta.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sx.microservices.framework.storage.query.Query;
import sx.microservices.framework.storage.query.limit.LimitParser;
import sx.microservices.framework.util.BeanUtils;

@Singleton
public class ArangoLimitParser implements LimitParser {

	/**
	 * A from of 0 and a to of Integer.MAX_VALUE mean no bound on that side; when both sides are
	 * unbounded or null, parse returns an empty query.
	 */
	public static final Integer MIN_IGNORE = 0;
	public static final Integer MAX_IGNORE = Integer.MAX_VALUE;

	private final Logger logger = LoggerFactory.getLogger( BeanUtils.getBeanOriginal( getClass() ) );

	@Override
	public Query parse( Integer from, Integer to ) {
		// is there anything to set
		if( !MIN_IGNORE.equals( from ) && from != null || !MAX_IGNORE.equals( to ) && to != null ) {
			// a missing or negative offset is treated as zero
			if( from == null || from < 0 ) {
				return parse( 0, to );
			}

			if( to == null || to < from ) {
				return Query.empty();
			}

			// Example: from 10 and to 30 skip 10 and show 20.
			final int toShow = to - from;
			final int toSkip = from;
			logger.trace( "LIMIT QUERY part with ToSkip '{}' and ToShow '{}'", toSkip, toShow );

			if( toSkip == 0 ) {
				return new Query( "LIMIT @to_show" ).variable( "to_show", toShow );
			} else {
				return new Query( "LIMIT @to_skip, @to_show" )
					.variable( "to_skip", toSkip )
					.variable( "to_show", toShow );
			}
		}

		return Query.empty();
	}

	@Override
	public Query parsePages( Integer page, Integer perPage ) {
		if( page == null ) {
			return parsePages( 1, perPage );
		}
		if( perPage == null ) {
			return parsePages( page, 10 );
		}

		// Page 3 of 20 gives from 40 and to 60; page 1 gives from 0 and to 20, so parse emits only
		// LIMIT @to_show.
		final int from = page < 2 ? MIN_IGNORE : ( page - 1 ) * perPage;
		final int to = MAX_IGNORE.equals( perPage ) ? MAX_IGNORE : ( page < 2 ? 1 : page ) * perPage;

		return parse( from, to );
	}
}
