/*
 * Turns a fulltext RSQL string into an AQL "SEARCH ..." clause carrying its bind variables. It
 * parses the text with the fulltext operator set and runs a fresh ArangoRsqlSearchVisitor over the
 * tree, which also starts argument numbering. Parse failures are reported as RsqlException.
 */
package sx.microservices.framework.storage.query.search.impl;

import cz.jirutka.rsql.parser.RSQLParser;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.util.StringUtils;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sx.microservices.framework.error.RsqlException;
import sx.microservices.framework.service.configurator.impl.RepositoryViewIndexConfigurator;
import sx.microservices.framework.storage.query.Query;
import sx.microservices.framework.storage.query.search.RsqlFulltextOperation;
import sx.microservices.framework.storage.query.search.SearchParser;
import sx.microservices.framework.util.BeanUtils;
import sx.microservices.registry.handlers.error.StatusException;

/**
 *
 * Implementation of {@link SearchParser} interface using {@link ArangoRsqlSearchVisitor} visitor implementation.
 * <p>
 * This component is responsible for taking the SEARCH RSQL and processing it into the SEARCH AQL part.
 * <p>
 * The resulting query carries its bind variables and is ready for use.
 */
@Singleton
public class ArangoSearchParser implements SearchParser {

	private final Logger logger = LoggerFactory.getLogger(BeanUtils.getBeanOriginal(getClass()));
	/**
	 * The parser accepts only the fulltext operators, so any other comparison operator fails while
	 * parsing, before the visitor runs.
	 */
	private final RSQLParser rsqlParser = new RSQLParser(RsqlFulltextOperation.getOperators());

	private final RepositoryViewIndexConfigurator configurator;

    @Inject
	public ArangoSearchParser(RepositoryViewIndexConfigurator configurator) {
		this.configurator = configurator;
	}

	@Override
	@NonNull
	public Query parse(String schema, String rsql, @NonNull String targetName, int argCounter) {

        // A null or empty RSQL gives an empty query rather than a parse error.
        if (StringUtils.isEmpty(rsql)) {
        	return Query.empty();
        }

		try {
			final Query query = rsqlParser.parse(rsql)
					.accept(new ArangoRsqlSearchVisitor(schema, targetName, argCounter, configurator));

			// An expression whose comparisons all lacked arguments gives an empty query, not a
			// bare "SEARCH ".
			if (query.isEmpty()) {
				return Query.empty();
			}

			logger.trace("SEARCH QUERY for Schema '{}' for RSQL '{}' with Parameters {} and Query:\nSEARCH {}",
					schema, rsql, query.getVars(), query.getQuery());

			return new Query("SEARCH " + query.getQuery()).variables(query.getVars());

		} catch (StatusException | RsqlException e) {
			throw e;

		} catch (Exception e) {
			// Parser errors often wrap the useful message in a cause, so that message is reported
			// when a cause exists.
			Throwable ex = e.getCause() == null ? e : e.getCause();
			throw new RsqlException("Malformed RSQL FULLTEXT parameter '{}' failed with: {}", rsql, ex.getMessage());
		}
	}
}
