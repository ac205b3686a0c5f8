/*
 * Builds and runs graph traversals that start from the documents of a given collection, optionally
 * narrowed by a start filter, and walk edges inbound, outbound or both ways. Each traversal
 * returns a count, a stream of arcs or a stream of vertex documents. Each public method picks a
 * direction and a result kind and has buildQuery assemble one AQL text with its bind variables. It
 * then hands that query to an inherited executor and records a timing metric when the future
 * completes. buildQuery replaces null filters, checks the shortest-path and depth options, then
 * appends the start loop, traversal line, pruning, filters, sort/limit part and result part in
 * that order.
 */
package sx.microservices.framework.service.graph.impl;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.util.CollectionUtils;
import io.micronaut.core.util.StringUtils;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.Collection;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import org.apache.avro.Schema;

import sx.microservices.framework.config.context.TraversalContext;
import sx.microservices.framework.error.ParameterException;
import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.service.graph.Arc;
import sx.microservices.framework.service.graph.SourceTraversal;
import sx.microservices.framework.service.graph.Traversal;
import sx.microservices.framework.service.graph.TraversalFilter;
import sx.microservices.framework.storage.query.Query;
import sx.microservices.registry.handlers.security.UserContext;

/**
 * Stateless beyond the injected context, so one shared instance serves all callers; schemaManager,
 * filterParser and logger come from the base class.
 */
@Singleton
public class EdgeGraphSourceTraversal extends AbstractBaseTraversal implements SourceTraversal {
    /**
     * Metric name returned to the base class for the timings recorded by each public method.
     */
    private static final String TRAVERSAL_METRIC = "registry_traversal_source_execution";

    private static final String INPUT_FROM_COLLECTION = "@input_target";

    @Inject
    public EdgeGraphSourceTraversal(TraversalContext traversalContext) {
        super(traversalContext);
    }

    @Override
    protected String getTraversalMetric() {
        return TRAVERSAL_METRIC;
    }

    @Override
    public CompletableFuture<Long> countAll(String fromCollection, TraversalFilter fromFilter, TraversalFilter filter,
                                            int depth, @NonNull UserContext context) {
        // Taken before the query is built, so the recorded time covers building plus execution.
        // whenComplete records on success and failure alike, but a validation exception from
        // buildQuery is thrown synchronously, before any future exists, so no metric is recorded
        // for it.
        long started = System.currentTimeMillis();
        Query query = buildQuery(GraphDirection.ANY, fromCollection, fromFilter, filter, depth, TraversalType.COUNT);
        return getVerticesCount(query, GraphDirection.ANY, context).whenComplete((r, e) -> recordMetric("count_all", started, fromCollection, depth));
    }

    @Override
    public CompletableFuture<Long> countIncoming(String fromCollection, TraversalFilter fromFilter, TraversalFilter filter,
                                                 int depth, @NonNull UserContext context) {
        long started = System.currentTimeMillis();
        Query query = buildQuery(GraphDirection.INBOUND, fromCollection, fromFilter, filter, depth, TraversalType.COUNT);
        return getVerticesCount(query, GraphDirection.INBOUND, context).whenComplete((r, e) -> recordMetric("count_incoming", started, fromCollection, depth));
    }

    @Override
    public CompletableFuture<Long> countOutgoing(String fromCollection, TraversalFilter fromFilter, TraversalFilter filter,
                                                 int depth, @NonNull UserContext context) {
        long started = System.currentTimeMillis();
        Query query = buildQuery(GraphDirection.OUTBOUND, fromCollection, fromFilter, filter, depth, TraversalType.COUNT);
        return getVerticesCount(query, GraphDirection.OUTBOUND, context).whenComplete((r, e) -> recordMetric("count_outgoing", started, fromCollection, depth));
    }

    /**
     * Same pattern as the count methods, but TraversalType.ARC makes the result part yield arcs,
     * which streamArcs turns into a stream.
     */
    @Override
    public CompletableFuture<Stream<Arc>> streamAll(String fromCollection, TraversalFilter fromFilter, TraversalFilter filter,
                                                    int depth, @NonNull UserContext context) {
        long started = System.currentTimeMillis();
        Query query = buildQuery(GraphDirection.ANY, fromCollection, fromFilter, filter, depth, TraversalType.ARC);
        return streamArcs(query, GraphDirection.ANY, context).whenComplete((r, e) -> recordMetric("arc_all", started, fromCollection, depth));
    }

    @Override
    public CompletableFuture<Stream<Arc>> streamIncoming(String fromCollection, TraversalFilter fromFilter, TraversalFilter filter,
                                                         int depth, @NonNull UserContext context) {
        long started = System.currentTimeMillis();
        Query query = buildQuery(GraphDirection.INBOUND, fromCollection, fromFilter, filter, depth, TraversalType.ARC);
        return streamArcs(query, GraphDirection.INBOUND, context).whenComplete((r, e) -> recordMetric("arc_incoming", started, fromCollection, depth));
    }

    @Override
    public CompletableFuture<Stream<Arc>> streamOutgoing(String fromCollection, TraversalFilter fromFilter, TraversalFilter filter,
                                                         int depth, @NonNull UserContext context) {
        long started = System.currentTimeMillis();
        Query query = buildQuery(GraphDirection.OUTBOUND, fromCollection, fromFilter, filter, depth, TraversalType.ARC);
        return streamArcs(query, GraphDirection.OUTBOUND, context).whenComplete((r, e) -> recordMetric("arc_outgoing", started, fromCollection, depth));
    }

    /**
     * TraversalType.VERTEX selects vertex documents as the result, consumed by streamVertexes.
     */
    @Override
    public CompletableFuture<Stream<Document>> streamAllVertices(String fromCollection, TraversalFilter fromFilter, TraversalFilter filter,
                                                                 int depth, @NonNull UserContext context) {
        long started = System.currentTimeMillis();
        Query query = buildQuery(GraphDirection.ANY, fromCollection, fromFilter, filter, depth, TraversalType.VERTEX);
        return streamVertexes(query, GraphDirection.ANY, context).whenComplete((r, e) -> recordMetric("vertex_all", started, fromCollection, depth));
    }

    @Override
    public CompletableFuture<Stream<Document>> streamIncomingVertices(String fromCollection, TraversalFilter fromFilter, TraversalFilter filter,
                                                                      int depth, @NonNull UserContext context) {
        long started = System.currentTimeMillis();
        Query query = buildQuery(GraphDirection.INBOUND, fromCollection, fromFilter, filter, depth, TraversalType.VERTEX);
        return streamVertexes(query, GraphDirection.INBOUND, context).whenComplete((r, e) -> recordMetric("vertex_incoming", started, fromCollection, depth));
    }

    @Override
    public CompletableFuture<Stream<Document>> streamOutgoingVertices(String fromCollection, TraversalFilter fromFilter, TraversalFilter filter,
                                                                      int depth, @NonNull UserContext context) {
        long started = System.currentTimeMillis();
        Query query = buildQuery(GraphDirection.OUTBOUND, fromCollection, fromFilter, filter, depth, TraversalType.VERTEX);
        return streamVertexes(query, GraphDirection.OUTBOUND, context).whenComplete((r, e) -> recordMetric("vertex_outgoing", started, fromCollection, depth));
    }

    /**
     * Returns the full query text plus every bind variable it references. The text follows AQL
     * traversal syntax with t as the start vertex and edges as the edge collection.
     */
    @NonNull
    protected Query buildQuery(GraphDirection link, String fromCollection, TraversalFilter fromFilter,
                               TraversalFilter filter, int depth, @NonNull TraversalType traversalType) {
        // A null filter is swapped for an empty one by recursing; if both are null, two recursive
        // calls happen before any validation runs.
        if (fromFilter == null) {
            return buildQuery(link, fromCollection, TraversalFilter.empty(), filter, depth, traversalType);
        } else if (filter == null) {
            return buildQuery(link, fromCollection, fromFilter, TraversalFilter.empty(), depth, traversalType);
        }

        // Shortest path is rejected on the start filter, and cannot be combined with schema,
        // link-field or RSQL pruning on the traversal filter.
        if (fromFilter.isShortest()) {
            throw new UnsupportedOperationException("Shortest operation is not supported for FROM FILTER!");
        } else if (filter.isShortest() && filter.isPruned()) {
            throw new UnsupportedOperationException("PRUNE and SHORTEST PATH can not be used in single filter operation!");
        }

        // The depth bounds are inclusive; Traversal.MIN and Traversal.MAX themselves are accepted.
        if (depth < Traversal.MIN || depth > Traversal.MAX) {
            throw new ParameterException("Depth argument is malformed: " + depth);
        }

        StringJoiner queryBuilder = new StringJoiner("\n");
        // Optional prefix from the base class, placed before the start loop so its definitions are
        // in scope for the rest of the query.
        String clusterGraphQueryWithPart = getClusterGraphQueryWithPart();
        if (StringUtils.isNotEmpty(clusterGraphQueryWithPart)) {
            queryBuilder.add(clusterGraphQueryWithPart);
        }

        //from filter
        queryBuilder.add("FOR t IN @@input_target");
        // A schema name is passed to the parser only when the collection maps to exactly one
        // schema; zero or several schemas give null.
        Collection<Schema> schemasByCollection = schemaManager.getSchemasByCollection(fromCollection);
        String schema = schemasByCollection.size() == 1 ? schemasByCollection.iterator().next().getName() : null;
        // The start filter is parsed against the loop variable t, so its conditions apply to start
        // documents before any traversal.
        Query fromFilterQueryPart = filterParser.parse(schema, fromFilter.getFilter(), "t");
        if (!fromFilterQueryPart.isEmpty()) {
            queryBuilder.add(fromFilterQueryPart.getQuery());
        }

        // In shortest mode each start document t is the target of a path from the bound
        // input_shortest_from id, and no depth range or input_limit is used.
        if (filter.isShortest()) {
            queryBuilder.add("LET result = (FOR v,e IN " + link.getAql() + " " +
                    "SHORTEST_PATH @input_shortest_from TO t edges");
        } else {
            // Minimum depth 0 includes t itself; an explicit startDepthFrom overrides both
            // defaults. Example: includeStartVertex true, startDepthFrom null, link OUTBOUND,
            // depth 3 gives "FOR v,e IN 0..@input_limit OUTBOUND t edges" with input_limit bound
            // to 3.
            int startDepth = filter.isIncludeStartVertex() ? 0 : 1;
            if (filter.getStartDepthFrom() != null) {
                startDepth = filter.getStartDepthFrom();
            }
            queryBuilder.add(String.format("LET result = (FOR v,e IN %s..@%s %s t edges",
                startDepth, "input_limit", link.getAql()));
        }

        // In shortest mode hidden elements are filtered out right away; otherwise PRUNE stops
        // walking past hidden edges or vertices. The following "||" lines continue this
        // expression.
        if (filter.isShortest()) {
            queryBuilder.add("FILTER (e == null || e.hidden == false) && v.hidden == false");
        } else {
            queryBuilder.add("PRUNE e.hidden == true || v.hidden == true");
        }
        //prune link fields
        if (CollectionUtils.isNotEmpty(filter.getPruneLinkFields())) {
            // The inverted form checks e != null because at depth 0 the start vertex has no edge.
            String op = filter.isPruneLinkFieldsInverted() ? " || e != null && e.field NOT IN @input_prune_links" :
                " || e.field IN @input_prune_links";
            queryBuilder.add(op);
        }
        //prune schemas
        if (CollectionUtils.isNotEmpty(filter.getPruneSchemas())) {
            String op = filter.isPruneSchemasInvert() ? "NOT IN" : "IN";
            // The joiner depends on the link-field mode. With both prune options inverted the
            // expression reads "... || e != null && e.field NOT IN @input_prune_links && v.schema
            // NOT IN @input_prune_schema && e != null".
            String logicOp = CollectionUtils.isNotEmpty(filter.getPruneLinkFields()) &&
                filter.isPruneLinkFieldsInverted() ? "&&" : "||";
            queryBuilder.add(String.format(" %s v.%s %s @%s", logicOp,
                "schema",
                op,
                "input_prune_schema"));
            // With e == null at depth 0, the start vertex is not pruned by the inverted schema
            // test.
            if (filter.isPruneSchemasInvert()) {
                queryBuilder.add(" && e != null");
            }
        }
        // Collects the variables of all RSQL prune clauses so they can be merged into the final
        // query in one step.
        Query rsqlPruneQueryPart = new Query("");
        //rsql prune schema
        if (CollectionUtils.isNotEmpty(filter.getRsqlPruneSchema())) {
            // The counter is raised before each use, so entries get 200, 300 and so on. It goes to
            // the parser and suffixes the schema variable, keeping names distinct per entry, e.g.
            // input_rsql_prune_schema_200. Skipped empty entries still use up a number.
            int counter = 100;
            for (Map.Entry<String, String> entry : filter.getRsqlPruneSchema().entrySet()) {
                counter += 100;
                Query c = filterParser.parse(null, entry.getValue(), "v", counter);
                if (c.isEmpty()) {
                    continue;
                }

                rsqlPruneQueryPart.variables(c.getVars());
                String schemaVariable = "input_rsql_prune_schema_" + counter;
                rsqlPruneQueryPart.variable(schemaVariable, entry.getKey());
                // Each clause prunes only vertices of that schema that match the condition. The
                // parser's FILTER keyword is stripped so the condition can join the PRUNE
                // expression.
                queryBuilder.add("|| v.schema == @" + schemaVariable + " && " + c.getQuery().replace("FILTER", ""));
            }
        }
        // PRUNE still emits the vertex where it stops, so hidden elements must also be filtered
        // out here; in shortest mode this filter was already added.
        if (!filter.isShortest()) {
            queryBuilder.add("FILTER (e == null || e.hidden == false) && v.hidden == false");
        }
        // filter link fields
        if (CollectionUtils.isNotEmpty(filter.getFilterLinkFields())) {
            String op = filter.isFilterLinkFieldsInverted() ? "NOT IN" : "IN";
            // e == null lets the start vertex through regardless of the link-field list.
            queryBuilder.add("FILTER e == null || e.field " + op + " @input_filter_links");
        }
        // filter collections
        if (CollectionUtils.isNotEmpty(filter.getFilterCollections())) {
            String op = filter.isFilterCollectionsInverted() ? "NOT IN" : "IN";
            // The collection is the part of v._id before the slash, e.g. "users/123" gives
            // "users".
            queryBuilder.add("LET collection = FIRST(SPLIT(v._id, '/'))");
            queryBuilder.add("FILTER collection " + op + " @input_filter_collections");
        }
        // filter schemas
        if (CollectionUtils.isNotEmpty(filter.getFilterSchemas())) {
            String op = filter.isFilterSchemasReversed() ? "NOT IN" : "IN";
            queryBuilder.add("FILTER v.schema " + op + " @input_filter_schema");
            // Under these two flags the start document also passes the schema filter through a key
            // match with t.
            if (filter.isIncludeStartVertex() && filter.isPruneSchemasInvert()) {
                queryBuilder.add(" || v._key == t._key");
            }
        }

        // Filter, sort and limit come from the base class and depend on the traversal type; an
        // empty part is left out rather than adding a blank line.
        Query queryFilterSortLimitPart = buildFilterSortLimitQueryPart(filter, traversalType);
        if (StringUtils.isNotEmpty(queryFilterSortLimitPart.getQuery())) {
            queryBuilder.add(queryFilterSortLimitPart.getQuery());
        }

        // The result part is always added and shapes what each row returns for the traversal type;
        // from and to are passed through unchanged.
        Query resultQueryPart = buildResultQueryPart(traversalType, filter.getFrom(), filter.getTo());
        queryBuilder.add(resultQueryPart.getQuery());

        // Each bind variable below is added under the same condition that put its reference into
        // the text, so text and bindings stay in step.
        Query query = new Query(queryBuilder.toString()).variable(INPUT_FROM_COLLECTION, fromCollection);
        if (!fromFilterQueryPart.isEmpty()) {
            query.variables(fromFilterQueryPart.getVars());
        }
        // input_limit appears only in the non-shortest traversal line, so it is bound only then.
        if (!filter.isShortest()) {
            query.variable("input_limit", depth);
        }
        if (CollectionUtils.isNotEmpty(filter.getFilterSchemas())) {
            query.variable("input_filter_schema", filter.getFilterSchemas());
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
        // Merging parts with no variables leaves the query's bindings as they are.
        query.variables(rsqlPruneQueryPart.getVars());
        query.variables(queryFilterSortLimitPart.getVars());
        query.variables(resultQueryPart.getVars());

        // Logged with its bindings at trace level only, so the full generated query can be
        // inspected when diagnosing traversal results.
        logger.trace("SOURCE TRAVERSAL QUERY from Collection '{}' with Parameters {} and Query:\n{}", fromCollection, query.getVars(), query.getQuery());

        return query;
    }
}
