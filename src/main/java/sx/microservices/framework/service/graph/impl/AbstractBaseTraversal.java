/*
 * Shared base for graph traversals over the edges collection. It builds the filter, sort, limit
 * and result parts of an AQL traversal, runs finished queries through the edge repository, and
 * turns raw result maps back into documents or arcs. Subclasses supply the metric name and place
 * these parts around their own traversal text. The result part closes a subquery and reads it back
 * as result, so the text placed before it must open that subquery. Vertex rows carry a temporary
 * collection marker set by deserializeVertex and removed before return, and arc rows carry the
 * edge merged under a reserved field that deserializeArcs splits off again.
 */
package sx.microservices.framework.service.graph.impl;

import com.arangodb.model.AqlQueryOptions;

import io.micrometer.core.instrument.Tags;
import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.util.StringUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sx.microservices.framework.config.context.TraversalContext;
import sx.microservices.framework.config.database.RegistryDatabaseConfig;
import sx.microservices.framework.error.ParameterException;
import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.model.dao.EdgeDocument;
import sx.microservices.framework.repository.EdgeRepository;
import sx.microservices.framework.repository.Repository;
import sx.microservices.framework.service.MetricsService;
import sx.microservices.framework.service.graph.Arc;
import sx.microservices.framework.service.graph.TraversalFilter;
import sx.microservices.framework.service.link.LinkSupplier;
import sx.microservices.framework.service.registry.RepositoryRegistry;
import sx.microservices.framework.service.schema.SchemaManager;
import sx.microservices.framework.storage.query.Query;
import sx.microservices.framework.storage.query.filter.FilterParser;
import sx.microservices.framework.storage.query.limit.LimitParser;
import sx.microservices.framework.storage.query.result.ResultParser;
import sx.microservices.framework.storage.query.sorting.SortParser;
import sx.microservices.framework.util.ArangoUtils;
import sx.microservices.framework.util.BeanUtils;
import sx.microservices.registry.handlers.model.Field;
import sx.microservices.registry.handlers.security.UserContext;

abstract class AbstractBaseTraversal {

    // ENUMS
    protected enum TraversalType {COUNT, VERTEX, ARC}

    // CONSTANTS
    private static final Collection<Field> DEFAULT_FIELDS = Field.exclude("_id", "_rev");
    /**
     * Tag keys that recordMetric attaches to every traversal timer.
     */
    private static final String TAG_COLLECTION = "collection";
    private static final String TAG_DEPTH = "depth";
    private static final String TAG_TYPE = "type";
    // QUERY NAMES
    static final String COUNT_ALL = "count_all";
    static final String COUNT_INCOMING = "count_incoming";
    static final String COUNT_OUTGOING = "count_outgoing";
    static final String ARC_ALL = "arc_all";
    static final String ARC_INCOMING = "arc_incoming";
    static final String ARC_OUTGOING = "arc_outgoing";
    static final String VERTEX_ALL = "vertex_all";
    static final String VERTEX_INCOMING = "vertex_incoming";
    static final String VERTEX_OUTGOING = "vertex_outgoing";
    // QUERY INPUTS
    protected static final String INPUT_SHORTEST_FROM = "input_shortest_from";
    protected static final String INPUT_TARGET = "input_target";
    protected static final String INPUT_DEPTH = "input_limit";
    protected static final String INPUT_FILTER_SCHEMA = "input_filter_schema";
    protected static final String INPUT_FILTER_COLLECTIONS = "input_filter_collections";
    protected static final String INPUT_FILTER_LINK_FIELDS = "input_filter_links";
    protected static final String INPUT_PRUNE_LINK_FIELDS = "input_prune_links";
    protected static final String INPUT_PRUNE_SCHEMA = "input_prune_schema";
    // OTHER
    public static final String RESERVED_EDGE_FIELD = "___edge_reserved";
    /**
     * Expand key that holds a vertex's source collection only while a row is being deserialized;
     * both deserializeVertexes and deserializeArcs strip it, so no returned document keeps it.
     */
    private static final String RESERVED_VERTEX_COLLECTION = "___vertex_collection_traversal";

    // INJECTS
    protected final Logger logger = LoggerFactory.getLogger(BeanUtils.getBeanOriginal(getClass()));
    protected final FilterParser filterParser;
    protected final LimitParser limitParser;
    protected final SortParser sortParser;
    protected final ResultParser resultParser;
    protected final RegistryDatabaseConfig databaseConfig;
    protected final LinkSupplier linkSupplier;
    protected final MetricsService metricsService;
    protected final SchemaManager schemaManager;
    protected final RepositoryRegistry repositoryRegistry;
    protected final EdgeRepository edgeRepository;

    /**
     * Copies every collaborator out of the shared TraversalContext once, so subclasses only pass
     * the context up.
     */
    protected AbstractBaseTraversal(TraversalContext context) {
        this.filterParser = context.getFilterParser();
        this.limitParser = context.getLimitParser();
        this.sortParser = context.getSortParser();
        this.resultParser = context.getResultParser();
        this.linkSupplier = context.getLinkSupplier();
        this.schemaManager = context.getSchemaManager();
        this.repositoryRegistry = context.getRepositoryRegistry();
        this.databaseConfig = context.getDatabaseConfig();
        this.edgeRepository = context.getEdgeRepository();
        this.metricsService = context.getMetricsService();
    }

    /**
     * Builds the WITH statement listing all registered collections, needed for traversals on clusters.
     */
    protected String getClusterGraphQueryWithPart() {
        // Outside a cluster no WITH clause is emitted, so callers can concatenate the result
        // unconditionally.
        if (!databaseConfig.isClusterEnabled()) {
            return "";
        }
        // Each registered repository's collection is listed once: for collections a, b and a the
        // result is WITH a,b. With no registered repositories the joiner still yields the bare
        // prefix WITH.
        return repositoryRegistry.registered()
                .stream()
                .map(Repository::collection)
                .distinct()
                .collect(Collectors.joining(",", "WITH ", ""));
    }

    /**
     * Name of the timer that recordMetric writes to; each subclass chooses its own.
     */
    protected abstract String getTraversalMetric();

    protected AqlQueryOptions getOptions(@NonNull UserContext context) {
        // Options are always taken for the edges collection, whatever vertex collections the
        // traversal touches.
        return databaseConfig.getOptions(context, "edges");
    }

    /*
        COMMON MERGED METHODS
     */

    void recordMetric(String type, long started, String collection, int depth) {
        // Elapsed time is wall-clock milliseconds since started, so the caller must capture
        // started with System.currentTimeMillis before running the query; started 1000 and now
        // 1250 records 250 ms, tagged with the collection, depth and type.
        final var took = System.currentTimeMillis() - started;
        final var tags = Tags.of(
            TAG_COLLECTION, collection,
            TAG_DEPTH, String.valueOf(depth),
            TAG_TYPE, type
        );
        metricsService.setTimer(getTraversalMetric(), tags, took);
    }

    /*
        STREAM / EXECUTION METHODS
     */
    protected CompletableFuture<Stream<Document>> streamVertexes(Query container, GraphDirection link,
                                                                 @NonNull UserContext context) {
        // Runs the query, collects the cursor into maps (logged as STREAM VERTEX plus the
        // direction) and deserializes each row; database failures are rethrown through
        // throwDbException naming the edges collection.
        return edgeRepository.execute(container.getQuery(), container.getVars(), getOptions(context), Map.class, context)
            .thenApply(c -> ArangoUtils.collect(c, logger, "STREAM VERTEX " + link))
            .thenApply(this::deserializeVertexes)
            .exceptionally(e -> ArangoUtils.throwDbException(e, List.of("edges")));
    }

    protected CompletableFuture<Stream<Arc>> streamArcs(Query container, GraphDirection link,
                                                        @NonNull UserContext context) {
        // Same pipeline as streamVertexes, but deserializeArcs splits each row into a vertex and
        // its edge.
        return edgeRepository.execute(container.getQuery(), container.getVars(), getOptions(context), Map.class, context)
            .thenApply(c -> ArangoUtils.collect(c, logger, "STREAM ARC " + link))
            .thenApply(this::deserializeArcs)
            .exceptionally(e -> ArangoUtils.throwDbException(e, List.of("edges")));
    }

    protected CompletableFuture<Long> getVerticesCount(Query container, GraphDirection link,
                                                       @NonNull UserContext context) {
        // A count query yields a single number; an empty result reads as 0 instead of failing.
        return edgeRepository.execute(container.getQuery(), container.getVars(), getOptions(context), Long.class, context)
            .thenApply(c -> ArangoUtils.logOrFail(c, logger, "COUNT VERTEX " + link)
                .stream()
                .findFirst()
                .orElse(0L)
            )
            .exceptionally(e -> ArangoUtils.throwDbException(e, List.of("edges")));
    }

    protected Document deserializeVertex(Map<String, Object> vertex) {
        final var schemaObj = vertex.get("schema");
        // A missing schema becomes an empty string, which getRepository maps to no repository, so
        // that row ends in a ParameterException.
        final var schema = schemaObj == null ? StringUtils.EMPTY_STRING : String.valueOf(schemaObj);
        return getRepository(schema)
            .map(r -> {
                final var document = r.deserializeFromMap(vertex);
                // Stores the source collection on the document. deserializeArcs reads it back, and
                // both deserializeArcs and deserializeVertexes remove it.
                document.setExpand(RESERVED_VERTEX_COLLECTION, r.collection());
                linkSupplier.supply(document);
                return document;
            })
            .orElseThrow(() -> new ParameterException("Repository not found for schema: " + schema));
    }

    @SuppressWarnings("unchecked")
    protected Stream<Document> deserializeVertexes(List<Map> vertexes) {
        // The mapping is lazy, so deserialization, and any ParameterException for an unknown
        // schema, happens when the caller consumes the stream rather than when the future
        // completes; the collection marker is stripped because only arcs need it.
        return vertexes
            .stream()
            .map(this::deserializeVertex)
            .map(document -> { document.removeExpand(RESERVED_VERTEX_COLLECTION); return document; });
    }

    protected Stream<Arc> deserializeArcs(List<Map> arcs) {
        // Null rows are skipped instead of reaching deserialization.
        return arcs
            .stream()
            .filter(Objects::nonNull)
            .map(document -> {
                // The edge is deserialized only when the reserved field holds a map; otherwise the
                // arc is built with a null edge.
                final EdgeDocument edge = Optional.ofNullable(document.get(RESERVED_EDGE_FIELD))
                    .filter(e -> e instanceof Map)
                    .map(m -> edgeRepository.deserializeFromMap((Map) m))
                    .orElse(null);
                // Removed before the vertex is deserialized so the vertex repository never sees
                // the edge payload.
                document.remove(RESERVED_EDGE_FIELD);

                final var vertex = deserializeVertex(document);

                // Reads back the collection that deserializeVertex stored, then drops the marker
                // so the Arc holds the collection apart from the document.
                final var collection = (String) vertex.getExpandValue(RESERVED_VERTEX_COLLECTION);
                vertex.removeExpand(RESERVED_VERTEX_COLLECTION);

                return new Arc(collection, vertex, edge);
            });
    }

    /*
        QUERY PART BUILDERS (compute/create specific Traversal Queries)
     */

    protected Query buildFilterSortLimitQueryPart(TraversalFilter filter, TraversalType traversalType) {
        // No filter means no extra clauses and no bound variables.
        if (filter == null) {
            return Query.empty();
        }
        // Both parsers refer to the vertex variable v, so the surrounding traversal must bind its
        // vertex under that name.
        final var filterQuery = filterParser.parse(null, filter.getFilter(), "v");
        final var sortQuery = sortParser.parse(filter.getSort(), "v");

        final var joiner = new StringJoiner(" \n");

        // filter
        if (!filterQuery.isEmpty()) {
            joiner.add(filterQuery.getQuery());
        }

        // Counting skips sorting because order cannot change the count, so only the filter's
        // variables are bound.
        if (TraversalType.COUNT == traversalType) {
            return new Query(joiner.toString())
                .variables(filterQuery.getVars());
        }

        // sort
        if (!sortQuery.isEmpty()) {
            joiner.add(sortQuery.getQuery());
        }

        // Filter text comes before sort text, joined by a space and a newline, and the variables
        // of both are merged into one query.
        return new Query(joiner.toString())
            .variables(filterQuery.getVars())
            .variables(sortQuery.getVars());
    }

    protected Query buildResultQueryPart(@NonNull TraversalType traversalType, Integer from, Integer to) {
        // In every branch the leading closing parenthesis ends the subquery opened by the
        // preceding traversal text, and FOR r IN result then iterates its rows.
        if (TraversalType.COUNT == traversalType) {
            // DISTINCT on ids counts each vertex once, even when several paths reach it.
            return new Query(
                "RETURN DISTINCT v._id)" +
                "\nFOR r IN result" +
                "\nCOLLECT WITH COUNT INTO len RETURN len"
            );
        }

        // limit
        final Collection<Field> fields = DEFAULT_FIELDS;
        // The limit sits on the outer loop over result, after DISTINCT, so paging counts unique
        // rows rather than raw traversal paths; the projection uses DEFAULT_FIELDS, which leaves
        // out _id and _rev.
        final var limitQuery = limitParser.parse(from, to);
        String limitToShow = "";
        if (!limitQuery.isEmpty()) {
            limitToShow = limitQuery.getQuery() + '\n';
        }


        if (TraversalType.VERTEX == traversalType) {
            final var resultStatement = resultParser.parse(fields, "v");
            // Every RETURN in the parsed statement becomes RETURN DISTINCT, so a vertex reached by
            // several paths is returned once.
            final var returnVertex = resultStatement.getQuery().replace("RETURN ", "RETURN DISTINCT ");
            return new Query(returnVertex + ")" +
                "\nFOR r IN result " + limitToShow +
                "RETURN r"
            ).variables(limitQuery.getVars()).variables(resultStatement.getVars());
        }

        // For arcs the edge e is merged into the vertex under RESERVED_EDGE_FIELD, and the
        // projection runs on that merged document; deserializeArcs later separates the two again.
        final var letVertex = "LET vertex = MERGE(v, {" + RESERVED_EDGE_FIELD + ": e})";
        final var resultStatement = resultParser.parse(fields, "vertex");
        // Only the first RETURN gains DISTINCT; because the merged document includes the edge, one
        // vertex reached over different edges remains as separate rows.
        final var returnVertex = resultStatement.getQuery().replaceFirst("RETURN ", "RETURN DISTINCT ");
        return new Query(letVertex + '\n' + returnVertex + ")" +
            "\nFOR r IN result " + limitToShow +
            "RETURN r"
        ).variables(limitQuery.getVars()).variables(resultStatement.getVars());
    }


    /*
        UTILS
     */

    protected Optional<Repository<Document>> getRepository(String schema) {
        // An empty schema returns no repository without consulting the registry.
        return StringUtils.isEmpty(schema)
            ? Optional.empty()
            : repositoryRegistry.find(schema);
    }
}
