/*
 * Builds AQL graph-traversal queries and runs them to count, stream arcs or stream vertices around
 * one start document, in any, inbound or outbound direction. Each public method calls buildQuery
 * with a fixed direction and result type, passes the query to a base-class runner, and records the
 * elapsed time as a timer metric when the future completes. buildQuery joins clause lines into one
 * AQL string and collects the matching bind variables into a Query. It sets each variable only
 * when the clause that uses its placeholder was written.
 */
package sx.microservices.framework.service.graph.impl;

import io.micrometer.core.instrument.Tags;
import io.micronaut.context.annotation.Primary;
import io.micronaut.context.annotation.Requires;
import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.util.CollectionUtils;
import io.micronaut.core.util.StringUtils;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.Collection;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import sx.microservices.framework.config.context.TraversalContext;
import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.service.MetricsService;
import sx.microservices.framework.service.graph.Arc;
import sx.microservices.framework.service.graph.Traversal;
import sx.microservices.framework.service.graph.TraversalFilter;
import sx.microservices.framework.storage.query.Query;
import sx.microservices.framework.util.DocumentUtils;
import sx.microservices.registry.handlers.model.Field;
import sx.microservices.registry.handlers.security.UserContext;

@Requires(property = "registry.storage.traversal.legacy.enabled", value = StringUtils.TRUE, defaultValue = StringUtils.FALSE)
@Primary
@Singleton
@Deprecated(since = "0.20.0")
public class LegacyHierarchyTraversal extends LegacyBaseTraversal implements Traversal {

    /**
     * Each metric name below is this prefix plus a suffix, and each public method records its
     * timer under one of them.
     */
    private final static String TRAVERSAL_PREFIX = "registry_traversal_";

    private final static String COUNT_ALL_PREFIX = TRAVERSAL_PREFIX + "registry_all_count";

    private final static String COUNT_INCOMING_PREFIX = TRAVERSAL_PREFIX + "incoming_count";

    private final static String COUNT_OUTGOING_PREFIX = TRAVERSAL_PREFIX + "outgoing_count";

    private final static String STREAM_ALL_PREFIX = TRAVERSAL_PREFIX + "all_arc";

    private final static String STREAM_INCOMING_PREFIX = TRAVERSAL_PREFIX + "incoming_arc";

    private final static String STREAM_OUTGOING_PREFIX = TRAVERSAL_PREFIX + "outgoing_arc";

    private final static String STREAM_VERTEX_ALL_PREFIX = TRAVERSAL_PREFIX + "all_vertex";

    private final static String STREAM_VERTEX_INCOMING_PREFIX = TRAVERSAL_PREFIX + "incoming_vertex";

    private final static String STREAM_VERTEX_OUTGOING_PREFIX = TRAVERSAL_PREFIX + "outgoing_vertex";

    private final MetricsService metricsService;

    /**
     * Used as the result projection when the filter gives no per-schema field list, so returned
     * documents leave out _id and _rev.
     */
    private static final Collection<Field> DEFAULT_FIELDS = Field.exclude("_id", "_rev");

    @Inject
    public LegacyHierarchyTraversal(TraversalContext traversalContext, MetricsService metricsService) {
        super(traversalContext);
        this.metricsService = metricsService;
    }

    /**
     * Every public method follows this shape: note the start time, build the query, run it, and
     * time it in whenComplete. whenComplete runs on success and on failure and passes the original
     * result or exception on unchanged. buildQuery runs before any future exists, so its
     * UnsupportedOperationException reaches the caller directly instead of as a failed future.
     */
    @Override
    public CompletableFuture<Long> countAll(String id, String collection, TraversalFilter filter, int depth, @NonNull UserContext context) {
        final long started = System.currentTimeMillis();
        Query query = buildQuery(
                GraphDirection.ANY,
                id,
                collection,
                filter,
                depth,
                TraversalType.COUNT
        );
        return getVerticesCount(query, GraphDirection.ANY, context).whenComplete(
                (r, e) -> record(COUNT_ALL_PREFIX, started, collection, depth)
        );
    }

    /**
     * Same as countAll, but the traversal only follows inbound edges into the start vertex.
     */
    @Override
    public CompletableFuture<Long> countIncoming(String id, String collection, TraversalFilter filter, int depth,
                                                 @NonNull UserContext context) {
        final long started = System.currentTimeMillis();
        Query query = buildQuery(
                GraphDirection.INBOUND,
                id,
                collection,
                filter,
                depth,
                TraversalType.COUNT
        );
        return getVerticesCount(query, GraphDirection.INBOUND, context).whenComplete(
                (r, e) -> record(COUNT_INCOMING_PREFIX, started, collection, depth)
        );
    }

    /**
     * Same as countAll, but only outbound edges are followed.
     */
    @Override
    public CompletableFuture<Long> countOutgoing(String id, String collection, TraversalFilter filter, int depth, @NonNull UserContext context) {
        final long started = System.currentTimeMillis();
        Query query = buildQuery(
                GraphDirection.OUTBOUND,
                id,
                collection,
                filter,
                depth,
                TraversalType.COUNT
        );
        return getVerticesCount(query, GraphDirection.OUTBOUND, context).whenComplete(
                (r, e) -> record(COUNT_OUTGOING_PREFIX, started, collection, depth)
        );
    }

    /**
     * Built with TraversalType.ARC, so each result row is a vertex merged with the edge that
     * reached it.
     */
    @Override
    public CompletableFuture<Stream<Arc>> streamAll(String id, String collection, TraversalFilter filter, int depth, @NonNull UserContext context) {
        final long started = System.currentTimeMillis();
        Query query = buildQuery(
                GraphDirection.ANY,
                id,
                collection,
                filter,
                depth,
                TraversalType.ARC
        );
        return streamArcs(query, GraphDirection.ANY, context).whenComplete(
                (r, e) -> record(STREAM_ALL_PREFIX, started, collection, depth)
        );
    }

    @Override
    public CompletableFuture<Stream<Arc>> streamIncoming(String id, String collection, TraversalFilter filter, int depth, @NonNull UserContext context) {
        final long started = System.currentTimeMillis();
        Query query = buildQuery(
                GraphDirection.INBOUND,
                id,
                collection,
                filter,
                depth,
                TraversalType.ARC
        );
        return streamArcs(query, GraphDirection.INBOUND, context).whenComplete(
                (r, e) -> record(STREAM_INCOMING_PREFIX, started, collection, depth)
        );
    }

    @Override
    public CompletableFuture<Stream<Arc>> streamOutgoing(String id, String collection, TraversalFilter filter, int depth, @NonNull UserContext context) {
        final long started = System.currentTimeMillis();
        Query query = buildQuery(
                GraphDirection.OUTBOUND,
                id,
                collection,
                filter,
                depth,
                TraversalType.ARC
        );
        return streamArcs(query, GraphDirection.OUTBOUND, context).whenComplete(
                (r, e) -> record(STREAM_OUTGOING_PREFIX, started, collection, depth)
        );
    }

    /**
     * Built with TraversalType.VERTEX, so only vertex documents are returned, deduplicated by
     * RETURN DISTINCT.
     */
    @Override
    public CompletableFuture<Stream<Document>> streamAllVertices(String id, String collection, TraversalFilter filter, int depth, @NonNull UserContext context) {
        final long started = System.currentTimeMillis();
        Query query = buildQuery(
                GraphDirection.ANY,
                id,
                collection,
                filter,
                depth,
                TraversalType.VERTEX
        );
        return streamVertexes(query, GraphDirection.ANY, context).whenComplete(
                (r, e) -> record(STREAM_VERTEX_ALL_PREFIX, started, collection, depth)
        );
    }

    @Override
    public CompletableFuture<Stream<Document>> streamIncomingVertices(String id, String collection, TraversalFilter filter, int depth, @NonNull UserContext context) {
        final long started = System.currentTimeMillis();
        Query query = buildQuery(
                GraphDirection.INBOUND,
                id,
                collection,
                filter,
                depth,
                TraversalType.VERTEX
        );
        return streamVertexes(query, GraphDirection.INBOUND, context).whenComplete(
                (r, e) -> record(STREAM_VERTEX_INCOMING_PREFIX, started, collection, depth)
        );
    }

    @Override
    public CompletableFuture<Stream<Document>> streamOutgoingVertices(String id, String collection, TraversalFilter filter, int depth, @NonNull UserContext context) {
        final long started = System.currentTimeMillis();
        Query query = buildQuery(
                GraphDirection.OUTBOUND,
                id,
                collection,
                filter,
                depth,
                TraversalType.VERTEX
        );
        return streamVertexes(query, GraphDirection.OUTBOUND, context).whenComplete(
                (r, e) -> record(STREAM_VERTEX_OUTGOING_PREFIX, started, collection, depth)
        );
    }

    /**
     * Elapsed milliseconds run from the call of the public method to the future's completion, so
     * query building is included. The timer is tagged with the collection name and the depth.
     */
    private void record(String tag, long started, String collection, int depth) {
        long took = System.currentTimeMillis() - started;
        metricsService.setTimer(tag,
                Tags.of(
                        "collection", collection,
                        "depth", String.valueOf(depth)
                ),
                took
        );
    }

    public Query buildQuery(
            GraphDirection link,
            String id,
            String collection,
            TraversalFilter filter,
            int depth,
            @NonNull TraversalType traversalType) {
        // A null filter is swapped for TraversalFilter.empty() and the method recurses once, so
        // the rest of the method can call filter getters without null checks.
        if (filter == null) {
            return buildQuery(link, id, collection, TraversalFilter.empty(), depth, traversalType);
        }

        // Shortest-path mode writes no PRUNE clause, so combining it with pruning is rejected up
        // front.
        if (filter.isShortest() && filter.isPruned()) {
            throw new UnsupportedOperationException("PRUNE and SHORTEST PATH can not be used in single filter operation!");
        }

        StringJoiner joiner = new StringJoiner("\n");

        // The cluster-specific prefix from the base class, when non-empty, goes ahead of the FOR
        // line so the traversal can refer to it.
        final String clusterGraphQueryWithPart = getClusterGraphQueryWithPart();
        if (StringUtils.isNotEmpty(clusterGraphQueryWithPart)) {
            joiner.add(clusterGraphQueryWithPart);
        }

        if (filter.isShortest()) {
            // The shortest-path form has no depth range and goes from @input_shortest_from to the
            // start document bound as @input_target.
            joiner.add("FOR v,e IN " + link.getAql() + " SHORTEST_PATH @input_shortest_from TO @input_target edges");
        } else {
            // start at depth 0 when the start vertex is part of the result
            int startDepth = filter.isIncludeStartVertex() ? 0 : 1;

            // Example: with includeStartVertex false and depth 3 this yields "FOR v,e IN
            // 1..@input_limit <direction> @input_target edges", with input_limit bound to 3
            // further down, so depths 1 to 3 are visited.
            joiner.add(String.format(
                    "FOR v,e IN %s..@%s %s @%s edges", startDepth, "input_limit", link.getAql(), "input_target"
            ));
        }

        // default hides for everything.
        if (filter.isShortest()) {
            // SHORTEST_PATH takes no PRUNE, so hidden items are filtered out directly. The first
            // step has no edge, which is why e == null passes.
            joiner.add("FILTER (e == null || e.hidden == false) && v.hidden == false");
        } else {
            // The PRUNE condition is opened here and the blocks below append "||" or "&&"
            // fragments on the next lines, which continue the same expression because the joiner
            // only adds newlines.
            joiner.add("PRUNE e.hidden == true || v.hidden == true");
        }

        if (CollectionUtils.isNotEmpty(filter.getPruneLinkFields())) {
            // Inverted, traversal stops at any edge whose field is not in the list. The e != null
            // guard keeps the edgeless start step from matching.
            String op = filter.isPruneLinkFieldsInverted() ? " || e != null && e.field NOT IN" : " || e.field IN";
            joiner.add(op + " @input_prune_links");
        }

        if (CollectionUtils.isNotEmpty(filter.getPruneSchemas())) {
            String op = filter.isPruneSchemasInvert() ? "NOT IN" : "IN";
            // With inverted link-field pruning the schema test is joined with && instead of ||, so
            // pruning then also needs the schema condition to hold.
            String logicOp = CollectionUtils.isNotEmpty(filter.getPruneLinkFields()) && filter.isPruneLinkFieldsInverted() ? "&&" : "||";

            joiner.add(String.format(
                    " %s v.%s %s @%s", logicOp, "schema", op, "input_prune_schema"
            ));

            if (filter.isIncludeStartVertex()) {
                // with an inverted list the start vertex must not be pruned, so it is traversed as well.
                if (filter.isPruneSchemasInvert()) {
                    // the start vertex has no edge
                    joiner.add(" && e != null");
                }
            }
        }

        // schema to rsql combi. prune
        int counter = 100;
        // This Query only gathers bind variables from the parsed conditions; its query text is
        // never added to the joiner.
        Query rsqlPruneContainer = new Query("");
        if (CollectionUtils.isNotEmpty(filter.getRsqlPruneSchema())) {
            for (Map.Entry<String, String> entry : filter.getRsqlPruneSchema().entrySet()) {
                counter += 100;
                Query c = filterParser.parse(null, entry.getValue(), "v", counter);
                if (!c.isEmpty()) {
                    rsqlPruneContainer.variables(c.getVars());
                    // The parsed condition comes back as a FILTER statement, so the keyword is
                    // removed to splice it into the PRUNE expression.
                    String formatted = c.getQuery().replace("FILTER", "");
                    String schema = entry.getKey();
                    String schemaVariable = "input_prune_rsql_schema_" + counter;
                    rsqlPruneContainer.variable(schemaVariable, schema);

                    // Example: an entry ("person", condition) adds "|| v.schema ==
                    // @input_prune_rsql_schema_200 && <condition>", stopping expansion past person
                    // vertices that match the condition.
                    joiner.add(String.format(
                            "|| v.%s == @%s && %s", "schema", schemaVariable, formatted
                    ));
                }
            }
        }

        // hidden filter for non-shortest traversals, the shortest path already got it above
        if (!filter.isShortest()) {
            // In AQL, PRUNE stops expansion but still emits the vertex that matched, so hidden
            // vertices and edges are removed here as well.
            joiner.add("FILTER (e == null || e.hidden == false) && v.hidden == false");
        }

        if (CollectionUtils.isNotEmpty(filter.getFilterLinkFields())) {
            String op = filter.isFilterLinkFieldsInverted() ? "NOT IN" : "IN";
            joiner.add(String.format(
                    "FILTER e == null || e.field %s @%s", op, "input_filter_links"
            ));
        }

        if (CollectionUtils.isNotEmpty(filter.getFilterCollections())) {
            String op = filter.isFilterCollectionsInverted() ? "NOT IN" : "IN";
            // A document id has the form collection/key, so the first part of the split is the
            // collection name. For example, "users/42" gives "users".
            joiner.add(String.format(
                    "FILTER FIRST(SPLIT(v._id, '/')) %s @%s", op, "input_filter_collections"
            ));
        }

        boolean keepStartVertex = false;
        if (CollectionUtils.isNotEmpty(filter.getFilterSchemas())) {
            String op = filter.isFilterSchemasReversed() ? "NOT IN" : "IN";
            joiner.add(String.format(
                    "FILTER v.%s %s @%s", "schema", op, "input_filter_schema"
            ));

            if (filter.isIncludeStartVertex()) {
                if (filter.isPruneSchemasInvert()) {
                    // keep the start vertex in the result
                    joiner.add(" || v._key == @input_start_key");
                    keepStartVertex = true;
                }
            }
        }

        // Filter and sort clauses from the base class, whose bind variables are merged into the
        // final query further down.
        Query queryFilter = buildFilterSortPart(filter);
        if (StringUtils.isNotEmpty(queryFilter.getQuery())) {
            joiner.add(queryFilter.getQuery());
        }

        Query resultStatement = Query.empty();
        if (TraversalType.COUNT.equals(traversalType)) {
            // The count variant collapses all rows into one number.
            joiner.add("COLLECT WITH COUNT INTO len RETURN len");
        } else if (TraversalType.VERTEX.equals(traversalType)) {

            // we can actually exclude fields or include selective fields here.
            Collection<Field> fields = CollectionUtils.isEmpty(filter.getSchemaToFields()) || filter.getSchemaToFields().values().stream().anyMatch(Collection::isEmpty) ?
                    DEFAULT_FIELDS : filter.getSchemaToFields().values().stream().flatMap(Collection::stream).collect(Collectors.toList());

            // Fields come from DEFAULT_FIELDS when no schema-to-fields map is given or any schema
            // in it maps to an empty list; otherwise all lists are merged. When the list only
            // includes fields, schema is added so each row still carries it.
            if (fields.stream().allMatch(Field::isIncluded)) {
                fields.add(Field.includeOne("schema"));
            }

            resultStatement = resultParser.parse(
                    fields,
                    "v"
            );
            // A traversal can reach one vertex along several paths, so every RETURN in the parsed
            // projection becomes RETURN DISTINCT to drop the repeats.
            joiner.add(resultStatement.getQuery().replace("RETURN ", "RETURN DISTINCT "));
        } else {
            // we can actually exclude fields or include selective fields here.
            Collection<Field> fields = CollectionUtils.isEmpty(filter.getSchemaToFields()) || filter.getSchemaToFields().values().stream().anyMatch(Collection::isEmpty) ?
                    DEFAULT_FIELDS : filter.getSchemaToFields().values().stream().flatMap(Collection::stream).collect(Collectors.toList());

            if (fields.stream().allMatch(Field::isIncluded)) {
                // The reserved edge key is included too, or an include-only projection would drop
                // the edge merged in below.
                fields.add(Field.includeOne("___edge_reserved"));
                fields.add(Field.includeOne("schema"));
            }

            // Each arc row is the vertex with its incoming edge stored under ___edge_reserved. For
            // the start vertex that value is null.
            joiner.add("LET vertex = MERGE(v, {___edge_reserved: e})");
            resultStatement = resultParser.parse(
                    fields,
                    "vertex"
            );
            joiner.add(resultStatement.getQuery().replace("RETURN ", "RETURN DISTINCT "));
        }

        // The start document id is built from id and collection and bound as @input_target, which
        // both FOR forms use.
        String target = DocumentUtils.asId(id, collection);
        String queryAql = joiner.toString();

        Query query = new Query(queryAql)
                .variable("input_target", target);

        // Only the depth-range FOR line uses @input_limit, so the shortest-path query gets no such
        // variable.
        if (!filter.isShortest()) {
            query.variable("input_limit", depth);
        }

        if (CollectionUtils.isNotEmpty(filter.getFilterSchemas())) {
            query.variable("input_filter_schema", filter.getFilterSchemas());
        }
        if (keepStartVertex) {
            query.variable("input_start_key", id);
        }
        if (CollectionUtils.isNotEmpty(filter.getPruneSchemas())) {
            query.variable("input_prune_schema", filter.getPruneSchemas());
        }
        if (CollectionUtils.isNotEmpty(filter.getFilterCollections())) {
            query.variable("input_filter_collections", filter.getFilterCollections());
        }
        if (CollectionUtils.isNotEmpty(filter.getFilterLinkFields())) {
            query.variable("input_filter_links", filter.getFilterLinkFields());
        }
        if (filter.isShortest()) {
            query.variable("input_shortest_from", filter.getShortestFromId());
        }

        if (CollectionUtils.isNotEmpty(filter.getPruneLinkFields())) {
            query.variable("input_prune_links", filter.getPruneLinkFields());
        }

        // Bind variables from the RSQL prune conditions are added after the fixed ones.
        query.variables(rsqlPruneContainer.getVars());

        Query queryResult = query.variables(queryFilter.getVars()).variables(resultStatement.getVars());

        // The full AQL and its bind variables are logged at trace level for debugging the
        // generated query.
        logger.trace("TRAVERSAL QUERY for '{}' with Parameters {} and Query:\n{}", target, queryResult.getVars(), queryAql);
        return queryResult;
    }
}
