/*
 * Turns request parameters into one AQL query with bind variables. Each part (search, filter,
 * sort, limit, result) comes from its own injected parser as a Query fragment over the loop
 * variable t. build stacks the non-empty fragments line by line under a FOR clause and adds the
 * fixed hidden filter, plus a schema filter for schemas with a parent. It then merges every
 * fragment's bind variables into the returned Query.
 */
package sx.microservices.framework.storage.query;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;
import io.micronaut.core.util.StringUtils;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.Collection;
import java.util.StringJoiner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sx.microservices.framework.service.schema.SchemaManager;
import sx.microservices.framework.storage.query.filter.FilterParser;
import sx.microservices.framework.storage.query.limit.LimitParser;
import sx.microservices.framework.storage.query.result.ResultParser;
import sx.microservices.framework.storage.query.search.SearchParser;
import sx.microservices.framework.storage.query.sorting.SortParser;
import sx.microservices.framework.util.ArangoUtils;
import sx.microservices.framework.util.BeanUtils;
import sx.microservices.registry.handlers.model.Field;

@Singleton
public class ArangoQueryBuilder implements QueryBuilder {
    private final Logger logger = LoggerFactory.getLogger(BeanUtils.getBeanOriginal(getClass()));

    private final SchemaManager schemaManager;
    private final SortParser sortParser;
    private final FilterParser filterParser;
    private final SearchParser searchParser;
    private final LimitParser limitParser;
    private final ResultParser resultParser;

    @Inject
    public ArangoQueryBuilder(SchemaManager schemaManager, SortParser sortParser,
                              FilterParser filterParser, SearchParser searchParser,
                              LimitParser limitParser, ResultParser resultParser) {
        this.schemaManager = schemaManager;
        this.sortParser = sortParser;
        this.filterParser = filterParser;
        this.searchParser = searchParser;
        this.limitParser = limitParser;
        this.resultParser = resultParser;
    }

    /**
     * All fragments are parsed before any text is joined, because the search fragment decides what
     * the FOR clause iterates. If every optional fragment comes back empty, the text is "FOR t IN
     * coll" and "FILTER t.hidden == false", then an optional schema filter and the return line,
     * joined by newlines.
     */
    @NonNull
    @Override
    public Query build(@NonNull String schemaName, @NonNull String collection,
                       @Nullable Integer page, @Nullable Integer perPage, @Nullable String filter, @Nullable String fulltext,
                       @Nullable String sort, @Nullable Collection<Field> expand,
                       @Nullable Collection<Field> fields) {
        // 't' — переменная цикла, на которую ссылаются все части запроса
        Query fulltextPart = searchParser.parse(schemaName, fulltext, "t");
        Query filterPart = filterParser.parse(schemaName, filter, "t");
        Query sortPart = sortParser.parse(sort, "t");
        Query limitPart = limitParser.parsePages(page, perPage);


        // A non-empty full-text fragment switches iteration from the collection to the view name
        // from ArangoUtils.getViewName, since AQL SEARCH runs only over views.
        String collectionToSearch = fulltextPart.isEmpty() ? collection: ArangoUtils.getViewName(collection);

        // True only when the schema is found and its parent prop is a non-empty string. An unknown
        // schema counts as having no parent, so no schema filter is added.
        boolean haveParent = schemaManager
                .getSchema(schemaName)
                .map(s -> StringUtils.isNotEmpty(s.getProp("parent")))
                .orElse(false);

        StringJoiner joiner = new StringJoiner("\n");
        joiner.add("FOR t IN " + collectionToSearch);
        // In AQL a SEARCH clause must directly follow its FOR line, so the search fragment goes
        // before any filter.
        if (!fulltextPart.isEmpty()) {
            joiner.add(fulltextPart.getQuery());
        }
        if (!filterPart.isEmpty()) {
            joiner.add(filterPart.getQuery());
        }
        // Always added, so only documents whose hidden is exactly false pass; in AQL a missing
        // attribute reads as null and fails this test.
        joiner.add("FILTER t.hidden == false");
        if (haveParent) {
            joiner.add("FILTER t.schema == '" + schemaName + "'");
        }
        // Sort goes before limit so paging cuts through the sorted sequence.
        if (!sortPart.isEmpty()) {
            joiner.add(sortPart.getQuery());
        }
        if (!limitPart.isEmpty()) {
            joiner.add(limitPart.getQuery());
        }


        // Parsed last and appended unconditionally, even when its text is empty.
        Query returnPart = resultParser.parse(fields, "t");


        String fullQuery = joiner
                .add(returnPart.getQuery())
                .toString();

        // Bind variables merge in this order, so a name repeated across parts keeps the later
        // part's value, with the result part applied last.
        Query query = new Query(fullQuery)
                .variables(fulltextPart.getVars())
                .variables(filterPart.getVars())
                .variables(limitPart.getVars())
                .variables(sortPart.getVars())
                .variables(returnPart.getVars());

        logger.trace("FULL QUERY for Schema '{}' with Parameters {} and Query:\n{}", schemaName, query.getVars(), fullQuery);
        return query;
    }

}
