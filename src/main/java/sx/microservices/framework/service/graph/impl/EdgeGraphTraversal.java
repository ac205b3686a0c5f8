/*
 * Builds an AQL graph traversal around one start vertex and runs it as a count, a stream of arcs
 * or a stream of vertices, in one of three directions. Each of the nine public methods notes a
 * start time and calls buildQuery with its direction and TraversalType. It then hands the query to
 * an inherited executor and records a metric when the future completes. buildQuery writes the
 * statement line by line into a StringJoiner and passes the start vertex, the depth and every
 * filter value as bind variables rather than inlined text.
 */
package sx.microservices.framework.service.graph.impl;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.util.CollectionUtils;
import io.micronaut.core.util.StringUtils;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import sx.microservices.framework.config.context.TraversalContext;
import sx.microservices.framework.error.ParameterException;
import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.service.graph.Arc;
import sx.microservices.framework.service.graph.Traversal;
import sx.microservices.framework.service.graph.TraversalFilter;
import sx.microservices.framework.storage.query.Query;
import sx.microservices.framework.util.DocumentUtils;
import sx.microservices.registry.handlers.security.UserContext;

/**
 * Singleton bean with no fields of its own besides the constant, so one instance serves concurrent
 * calls and each call builds its own Query.
 */
@Singleton
public class EdgeGraphTraversal extends AbstractBaseTraversal implements Traversal {

    /**
     * Value handed to the base class through getTraversalMetric.
     */
    private static final String TRAVERSAL_METRIC = "registry_traversal_execution";

    @Inject
    public EdgeGraphTraversal(TraversalContext context) {
        super(context);
    }

    @Override
    protected String getTraversalMetric() {
        return TRAVERSAL_METRIC;
    }

    /**
     * Counts vertices in both directions. whenComplete runs on success and on failure, so the
     * timing is recorded either way, and the returned stage keeps the original result or
     * exception. A ParameterException or UnsupportedOperationException from buildQuery is thrown
     * directly to the caller rather than as a failed future, and then no metric is recorded.
     */
    @Override
    public CompletableFuture<Long> countAll(String id, String collection, TraversalFilter filter, int depth,
                                            @NonNull UserContext context) {
        long started = System.currentTimeMillis();

        Query query = buildQuery(GraphDirection.ANY, id, collection, filter, depth, TraversalType.COUNT);

        return getVerticesCount(query, GraphDirection.ANY, context)
                .whenComplete((r, e) -> recordMetric("count_all", started, collection, depth));
    }

    /**
     * Same flow as countAll, restricted to INBOUND edges and tagged "count_incoming".
     */
    @Override
    public CompletableFuture<Long> countIncoming(String id, String collection, TraversalFilter filter, int depth,
                                                 @NonNull UserContext context) {
        long started = System.currentTimeMillis();

        Query query = buildQuery(GraphDirection.INBOUND, id, collection, filter, depth, TraversalType.COUNT);

        return getVerticesCount(query, GraphDirection.INBOUND, context)
                .whenComplete((r, e) -> recordMetric("count_incoming", started, collection, depth));
    }

    /**
     * Same flow as countAll, restricted to OUTBOUND edges and tagged "count_outgoing".
     */
    @Override
    public CompletableFuture<Long> countOutgoing(String id, String collection, TraversalFilter filter, int depth,
                                                 @NonNull UserContext context) {
        long started = System.currentTimeMillis();

        Query query = buildQuery(GraphDirection.OUTBOUND, id, collection, filter, depth, TraversalType.COUNT);

        return getVerticesCount(query, GraphDirection.OUTBOUND, context)
                .whenComplete((r, e) -> recordMetric("count_outgoing", started, collection, depth));
    }


    /**
     * Streams arcs (vertex plus edge) in both directions. The query is built with
     * TraversalType.ARC so its result part matches what streamArcs deserializes.
     */
    @Override
    public CompletableFuture<Stream<Arc>> streamAll(String id, String collection, TraversalFilter filter, int depth,
                                                    @NonNull UserContext context) {
        long started = System.currentTimeMillis();
        Query query = buildQuery(GraphDirection.ANY, id, collection, filter, depth, TraversalType.ARC);

        return streamArcs(query, GraphDirection.ANY, context)
                .whenComplete((r, e) -> recordMetric("arc_all", started, collection, depth));
    }

    /**
     * INBOUND variant of streamAll, tagged "arc_incoming".
     */
    @Override
    public CompletableFuture<Stream<Arc>> streamIncoming(String id, String collection, TraversalFilter filter,
                                                         int depth, @NonNull UserContext context) {
        long started = System.currentTimeMillis();
        Query query = buildQuery(GraphDirection.INBOUND, id, collection, filter, depth, TraversalType.ARC);

        return streamArcs(query, GraphDirection.INBOUND, context)
                .whenComplete((r, e) -> recordMetric("arc_incoming", started, collection, depth));
    }

    /**
     * OUTBOUND variant of streamAll, tagged "arc_outgoing".
     */
    @Override
    public CompletableFuture<Stream<Arc>> streamOutgoing(String id, String collection, TraversalFilter filter,
                                                         int depth, @NonNull UserContext context) {
        long started = System.currentTimeMillis();
        Query query = buildQuery(GraphDirection.OUTBOUND, id, collection, filter, depth, TraversalType.ARC);

        return streamArcs(query, GraphDirection.OUTBOUND, context)
                .whenComplete((r, e) -> recordMetric("arc_outgoing", started, collection, depth));
    }


    /**
     * Streams vertices only, built with TraversalType.VERTEX and read back by streamVertexes.
     */
    @Override
    public CompletableFuture<Stream<Document>> streamAllVertices(String id, String collection, TraversalFilter filter,
                                                                 int depth, @NonNull UserContext context) {
        long started = System.currentTimeMillis();
        Query query = buildQuery(GraphDirection.ANY, id, collection, filter, depth, TraversalType.VERTEX);

        return streamVertexes(query, GraphDirection.ANY, context)
                .whenComplete((r, e) -> recordMetric("vertex_all", started, collection, depth));
    }

    /**
     * INBOUND variant of streamAllVertices, tagged "vertex_incoming".
     */
    @Override
    public CompletableFuture<Stream<Document>> streamIncomingVertices(String id, String collection, TraversalFilter filter,
                                                                      int depth, @NonNull UserContext context) {
        long started = System.currentTimeMillis();
        Query query = buildQuery(GraphDirection.INBOUND, id, collection, filter, depth, TraversalType.VERTEX);

        return streamVertexes(query, GraphDirection.INBOUND, context)
                .whenComplete((r, e) -> recordMetric("vertex_incoming", started, collection, depth));
    }

    /**
     * OUTBOUND variant of streamAllVertices, tagged "vertex_outgoing".
     */
    @Override
    public CompletableFuture<Stream<Document>> streamOutgoingVertices(String id, String collection, TraversalFilter filter,
                                                                      int depth, @NonNull UserContext context) {
        long started = System.currentTimeMillis();
        Query query = buildQuery(GraphDirection.OUTBOUND, id, collection, filter, depth, TraversalType.VERTEX);

        return streamVertexes(query, GraphDirection.OUTBOUND, context)
                .whenComplete((r, e) -> recordMetric("vertex_outgoing", started, collection, depth));
    }


    /**
     * Assembles the traversal in a fixed order: optional WITH clause, FOR line, PRUNE or hidden
     * FILTER, prune extensions, filters, then the filter/sort/limit and result parts. Bind
     * variables are added afterwards.
     */
    @NonNull
    protected Query buildQuery(GraphDirection link, String id, String collection, TraversalFilter filter, int depth,
                               @NonNull TraversalType traversalType) {
        if (filter == null) {
            // A null filter is replaced by TraversalFilter.empty() through one recursive call, so
            // the rest of the method never sees null.
            return buildQuery(link, id, collection, TraversalFilter.empty(), depth, traversalType);
        }

        // Pruning by schema, link fields or RSQL conditions cannot be combined with a shortest path
        // search, so the combination is rejected before any text is built.
        if (filter.isShortest() && filter.isPruned()) {
            throw new UnsupportedOperationException("PRUNE and SHORTEST PATH can not be used in single filter operation!");
        }

        // Depth must lie within the inherited MIN..MAX range, inclusive. It is checked even for
        // shortest path, where it is never bound.
        if (depth < MIN || depth > MAX) {
            throw new ParameterException("Depth argument is malformed: " + depth);
        }

        StringJoiner queryBuilder = new StringJoiner("\n");

        // The cluster WITH clause must come first in the statement, so it is added before the FOR
        // line.
        final String clusterGraphQueryWithPart = getClusterGraphQueryWithPart();
        if (StringUtils.isNotEmpty(clusterGraphQueryWithPart)) {
            queryBuilder.add(clusterGraphQueryWithPart);
        }

        // The id argument is the target and the filter supplies the source. For example, with ANY
        // this becomes "FOR v,e IN ANY SHORTEST_PATH @input_shortest_from TO @input_target edges".
        if (filter.isShortest()) {
            queryBuilder.add("LET result = (FOR v,e IN " + link.getAql() + " SHORTEST_PATH @input_shortest_from TO @input_target edges");
        } else {
            // Including the start vertex means starting at depth 0, which conflicts with an
            // explicit start depth, so both together are rejected.
            if (filter.isIncludeStartVertex() && filter.getStartDepthFrom() != null) {
                throw new UnsupportedOperationException("IncludeStartVertex  can not be used in single filter operation!");
            }

            // The start depth is inlined while the upper bound stays a bind variable. For example,
            // includeStartVertex with OUTBOUND gives "FOR v,e IN 0..@input_limit OUTBOUND
            // @input_target edges", and startDepthFrom 2 gives "2..@input_limit".
            int startDepth = filter.isIncludeStartVertex() ? 0 : 1;

            if (filter.getStartDepthFrom() != null) {
                startDepth = filter.getStartDepthFrom();
            }

            queryBuilder.add(String.format("LET result = (FOR v,e IN %s..@%s %s @%s edges", startDepth, "input_limit", link.getAql(), "input_target"));
        }
        // Shortest path gets no PRUNE line and drops hidden elements at once. "e == null" keeps
        // the source vertex, which is reached by no edge.
        if (filter.isShortest()) {
            queryBuilder.add("FILTER (e == null || e.hidden == false) && v.hidden == false");
        } else {
            // The prune lines below start with "||" or "&&" and extend this one PRUNE expression,
            // so they must stay directly after it and before the next FILTER.
            queryBuilder.add("PRUNE e.hidden == true || v.hidden == true");
        }

        // Prune by link fields
        if (CollectionUtils.isNotEmpty(filter.getPruneLinkFields())) {
            // In the inverted form, pruning happens when the edge field is outside the list. "e !=
            // null" keeps the start vertex from being pruned. && binds tighter than ||, so this
            // reads hidden || (e != null && field NOT IN list).
            final String op = filter.isPruneLinkFieldsInverted() ? " || e != null && e.field NOT IN @input_prune_links" : " || e.field IN @input_prune_links";
            queryBuilder.add(op);
        }

        // Prune by schemas
        if (CollectionUtils.isNotEmpty(filter.getPruneSchemas())) {
            final String op = filter.isPruneSchemasInvert() ? "NOT IN" : "IN";
            // With inverted link pruning, the schema test is ANDed onto the link test. For
            // example, "hidden || e != null && e.field NOT IN L && v.schema IN S" prunes only
            // where both hold. Otherwise it is a further OR alternative.
            final String logicOp = CollectionUtils.isNotEmpty(filter.getPruneLinkFields()) && filter.isPruneLinkFieldsInverted() ? "&&" : "||";
            queryBuilder.add(String.format(" %s v.%s %s @%s", logicOp, "schema", op, "input_prune_schema"));
            // Keeps the start vertex, which has no edge, from being pruned by an inverted schema
            // list.
            if (filter.isPruneSchemasInvert()) {
                queryBuilder.add(" && e != null");
            }
        }

        // Prune by RSQL conditions per schema
        final Query rsqlPruneQueryPart = new Query("");
        if (CollectionUtils.isNotEmpty(filter.getRsqlPruneSchema())) {
            // The counter becomes 200 for the first entry, 300 for the second and so on. It is
            // passed to the parser and forms the schema variable name, giving each entry its own
            // bind name, for example input_rsql_prune_schema_200.
            int counter = 100;
            for (Map.Entry<String, String> entry : filter.getRsqlPruneSchema().entrySet()) {
                counter += 100;

                Query c = filterParser.parse(null, entry.getValue(), "v", counter);
                if (!c.isEmpty()) {
                    rsqlPruneQueryPart.variables(c.getVars());

                    // Stripping the FILTER keyword turns the parsed statement into a bare
                    // condition, which is appended to PRUNE as "|| v.schema == @var && condition".
                    String formatted = c.getQuery().replace("FILTER", "");
                    String schema = entry.getKey();
                    // The schema name is passed as a bind variable instead of being inlined into the query
                    String schemaVariable = "input_rsql_prune_schema_" + counter;
                    rsqlPruneQueryPart.variable(schemaVariable, schema);
                    queryBuilder.add(String.format("|| v.%s == @%s && %s", "schema", schemaVariable, formatted));
                }
            }
        }

        // PRUNE stops descent but still emits the vertex that matched, so hidden edges and
        // vertices are removed again here. "e == null" keeps the depth-0 start vertex.
        if (!filter.isShortest()) {
            queryBuilder.add("FILTER (e == null || e.hidden == false) && v.hidden == false");
        }

        if (CollectionUtils.isNotEmpty(filter.getFilterLinkFields())) {
            String op = filter.isFilterLinkFieldsInverted() ? "NOT IN" : "IN";
            // "e == null" lets the start vertex pass, since it has no edge field to test.
            queryBuilder.add(String.format("FILTER e == null || e.field %s @%s", op, "input_filter_links"));
        }

        // Filter by collections
        if (CollectionUtils.isNotEmpty(filter.getFilterCollections())) {
            String op = filter.isFilterCollectionsInverted() ? "NOT IN" : "IN";
            // The collection is the part of _id before the slash, so "users/42" yields "users".
            queryBuilder.add("LET collection = FIRST(SPLIT(v._id, '/'))");
            queryBuilder.add("FILTER collection " + op + " @input_filter_collections");
        }

        // Filter by schemas
        if (CollectionUtils.isNotEmpty(filter.getFilterSchemas())) {
            String op = filter.isFilterSchemasReversed() ? "NOT IN" : "IN";
            queryBuilder.add(String.format("FILTER v.%s %s @%s", "schema", op, "input_filter_schema"));
            // When the start vertex is included and prune schemas are inverted, its key is let
            // through the schema filter as an OR alternative.
            if (filter.isIncludeStartVertex() && filter.isPruneSchemasInvert()) {
                queryBuilder.add(" || v._key == @input_start_key");
            }
        }

        //Apply filter, sort and limit (from-to) parameters
        Query queryFilterSortLimitPart = buildFilterSortLimitQueryPart(filter, traversalType);
        if (StringUtils.isNotEmpty(queryFilterSortLimitPart.getQuery())) {
            queryBuilder.add(queryFilterSortLimitPart.getQuery());
        }

        Query resultQueryPart = buildResultQueryPart(traversalType, filter.getFrom(), filter.getTo());
        queryBuilder.add(resultQueryPart.getQuery());

        final String vertexTarget = DocumentUtils.asId(id, collection);

        Query query = new Query(queryBuilder.toString()).variable("input_target", vertexTarget);

        // Each bind variable below is added under the same condition that wrote its @reference
        // above. ArangoDB rejects bind variables the query does not use, so the two must stay in
        // step, for example input_limit only outside shortest path.
        if (!filter.isShortest()) {
            query.variable("input_limit", depth);
        }

        //Fill filter for FOR IN stmt.
        if (CollectionUtils.isNotEmpty(filter.getFilterSchemas())) {
            query.variable("input_filter_schema", filter.getFilterSchemas());
            if (filter.isIncludeStartVertex() && filter.isPruneSchemasInvert()) {
                query.variable("input_start_key", id);
            }
        }
        if (CollectionUtils.isNotEmpty(filter.getPruneSchemas())) {
            query.variable("input_prune_schema", filter.getPruneSchemas());
        }

        //Fill filter for FOR IN stmt.
        if (CollectionUtils.isNotEmpty(filter.getFilterCollections())) {
            query.variable("input_filter_collections", filter.getFilterCollections());
        }

        //Fill filter for FOR IN stmt.
        if (CollectionUtils.isNotEmpty(filter.getFilterLinkFields())) {
            query.variable("input_filter_links", filter.getFilterLinkFields());
        }

        //Fill param for SHORTEST PATH
        if (filter.isShortest()) {
            // The source id is bound as the filter holds it, without the DocumentUtils.asId
            // conversion applied to the target.
            query.variable("input_shortest_from", filter.getShortestFromId());
        }

        if (CollectionUtils.isNotEmpty(filter.getPruneLinkFields())) {
            query.variable("input_prune_links", filter.getPruneLinkFields());
        }

        // Merged last, these bring in the RSQL parameters and per-entry schema names, then the
        // variables of the sort/limit and result parts.
        query.variables(rsqlPruneQueryPart.getVars());
        query.variables(queryFilterSortLimitPart.getVars());
        query.variables(resultQueryPart.getVars());

        logger.trace("TRAVERSAL QUERY for '{}' with Parameters {} and Query:\n{}", vertexTarget, query.getVars(), query.getQuery());

        return query;
    }
}
