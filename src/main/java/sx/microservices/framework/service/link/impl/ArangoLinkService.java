/*
 * Answers LinkService queries by graph traversal. Each method maps the parent's schema to a
 * collection through SchemaManager, selects the parent by an RSQL id filter, and narrows the
 * reached documents with a second TraversalFilter before handing both to SourceTraversal. find and
 * paging pass fetched documents to Expander to resolve requested fields. paging is the core:
 * search delegates to it, and it calls count for the page total, so one paging call runs two
 * traversals.
 */
package sx.microservices.framework.service.link.impl;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.util.CollectionUtils;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.service.graph.SourceTraversal;
import sx.microservices.framework.service.graph.TraversalFilter;
import sx.microservices.framework.service.link.LinkFilter;
import sx.microservices.framework.service.link.LinkService;
import sx.microservices.framework.service.schema.SchemaManager;
import sx.microservices.framework.storage.expand.Expander;
import sx.microservices.framework.storage.query.filter.Rsql;
import sx.microservices.framework.storage.query.limit.impl.ArangoLimitParser;
import sx.microservices.framework.util.ExpandUtils;
import sx.microservices.registry.handlers.model.Field;
import sx.microservices.registry.handlers.model.Page;
import sx.microservices.registry.handlers.security.UserContext;

@Singleton
public class ArangoLinkService implements LinkService {

    private final SourceTraversal sourceTraversal;
    private final SchemaManager schemaManager;
    private final Expander expander;

    @Inject
    public ArangoLinkService(SourceTraversal sourceTraversal, Expander expander, SchemaManager schemaManager) {
        this.sourceTraversal = sourceTraversal;
        this.expander = expander;
        this.schemaManager = schemaManager;
    }

    @Override
    @NonNull
    public CompletableFuture<Long> count(LinkFilter linkFilter,
                                         String filter,
                                         @NonNull UserContext context) {
        // Maps the filter's parent schema to the collection the traversal starts from.
        String parent = schemaManager.getCollectionOrThrow(linkFilter.getParentSchema());
        TraversalFilter parentFilter = getIdFilter(linkFilter.getParentId());
        // The child filter restricts reached documents to the filter's child schemas and to the
        // caller's RSQL expression.
        TraversalFilter childFilter = TraversalFilter.create()
                .filterBySchemas(linkFilter.getChildSchemas())
                .filterByRsql(filter);
        return sourceTraversal.countAll(parent, parentFilter, childFilter, context);
    }

    @Override
    @NonNull
    public CompletableFuture<Optional<Document>> find(LinkFilter linkFilter,
                                                      String id,
                                                      Collection<Field> expand,
                                                      @NonNull UserContext context) {
        String parent = schemaManager.getCollectionOrThrow(linkFilter.getParentSchema());
        TraversalFilter parentFilter = getIdFilter(linkFilter.getParentId());
        // The child filter starts from the id match, adds the schema restriction and asks for page
        // 1 with one record per page.
        TraversalFilter childFilter = getIdFilter(id)
                .filterBySchemas(linkFilter.getChildSchemas())
                .paging(1, 1);
        // An empty result skips expansion and completes with the empty Optional; a found document
        // is expanded and then wrapped again.
        return sourceTraversal.getAllVertices(parent, parentFilter, childFilter, context)
                .thenApply(r -> r.stream().findFirst())
                .thenCompose(r -> r.isPresent() ? expander.expand(r.get(), expand, context).thenApply(Optional::of) : CompletableFuture.completedFuture(r));
    }

    @Override
    @NonNull
    public CompletableFuture<Page<Document>> paging(LinkFilter linkFilter,
                                                    Integer page,
                                                    Integer perPage,
                                                    String filter,
                                                    String sort,
                                                    Collection<Field> expand,
                                                    @NonNull UserContext context) {
        // Missing or non-positive arguments are normalised by calling again. For example,
        // paging(f, null, 0, ...) first becomes page 1, then perPage 10, and only the third call
        // runs the query.
        if (page == null || page < 1) {
            return paging(linkFilter, 1, perPage, filter, sort, expand, context);
        }
        if (perPage == null || perPage < 1) {
            return paging(linkFilter, page, 10, filter, sort, expand, context);
        }
        String parent = schemaManager.getCollectionOrThrow(linkFilter.getParentSchema());
        TraversalFilter parentFilter = getIdFilter(linkFilter.getParentId());
        TraversalFilter childFilter = TraversalFilter.create()
                .filterByRsql(filter)
                .sort(sort)
                .filterBySchemas(linkFilter.getChildSchemas())
                .paging(page, perPage);
        // The page reports a schema only when there is exactly one child schema; with two or more
        // it is null, since the records may mix schemas.
        String pageType = CollectionUtils.isEmpty(linkFilter.getChildSchemas()) || linkFilter.getChildSchemas().size() > 1 ? null :
                linkFilter.getChildSchemas().iterator().next();
        // Vertices are fetched and expanded first. count then reruns the traversal with the same
        // RSQL filter but without sort or paging, and its result becomes the page's total row
        // count.
        return sourceTraversal.getAllVertices(parent, parentFilter, childFilter, context)
                .thenCompose(documents -> expander.expand(documents, expand, context))
                .thenCompose(documents -> count(linkFilter, filter, context)
                        .thenApply(total -> new Page()
                                .setSchema(pageType)
                                .setSort(sort)
                                .setPage(page)
                                .setPerPage(perPage)
                                .setRecords(documents)
                                .setTotalRows(total)
                                .setExpand(ExpandUtils.asSimple(expand))
                                .setFilter(filter)));
    }

    @Override
    @NonNull
    public CompletableFuture<List<Document>> search(LinkFilter linkFilter,
                                                    String filter,
                                                    String sort,
                                                    Collection<Field> expand,
                                                    @NonNull UserContext context) {
        // Uses the limit parser's MIN_IGNORE and MAX_IGNORE constants as page and page size and
        // returns only the records; the count query still runs inside paging.
        return paging(linkFilter, ArangoLimitParser.MIN_IGNORE, ArangoLimitParser.MAX_IGNORE, filter, sort, expand, context)
                .thenApply(Page::getRecords);
    }
    /**
     * Builds an RSQL filter that matches the field "id" exactly; it serves both the parent
     * selection and find's child lookup.
     */
    private TraversalFilter getIdFilter(String id) {
        return TraversalFilter.create()
                .filterByRsql(Rsql.ofField("id").equal(id).build());
    }
}
