/*
 * Shared base for graph traversals. It keeps the parsers, repositories and database config taken
 * from TraversalContext, and its input_* constants name the bind variables a traversal query uses.
 * The stream methods and getVerticesCount run a prepared Query against the edge repository with
 * per-user options. They turn the returned maps into Documents or Arcs by finding a repository
 * from each row's schema field. Any failure of the database call or collection step is turned into
 * a database exception naming the "edges" collection.
 */
package sx.microservices.framework.service.graph.impl;

import com.arangodb.model.AqlQueryOptions;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.util.StringUtils;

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
import sx.microservices.framework.service.graph.Arc;
import sx.microservices.framework.service.graph.TraversalFilter;
import sx.microservices.framework.service.link.LinkSupplier;
import sx.microservices.framework.service.registry.RepositoryRegistry;
import sx.microservices.framework.storage.query.Query;
import sx.microservices.framework.storage.query.filter.FilterParser;
import sx.microservices.framework.storage.query.limit.LimitParser;
import sx.microservices.framework.storage.query.result.ResultParser;
import sx.microservices.framework.storage.query.sorting.SortParser;
import sx.microservices.framework.util.ArangoUtils;
import sx.microservices.framework.util.BeanUtils;
import sx.microservices.registry.handlers.security.UserContext;

@Deprecated(since = "0.20.0")
public abstract class LegacyBaseTraversal {

    protected static final String INPUT_SHORTEST_FROM = "input_shortest_from";
    protected static final String INPUT_TARGET = "input_target";
    protected static final String INPUT_DEPTH = "input_limit";

    protected static final String INPUT_FILTER_SCHEMA = "input_filter_schema";
    protected static final String INPUT_FILTER_COLLECTIONS = "input_filter_collections";
    protected static final String INPUT_FILTER_LINK_FIELDS = "input_filter_links";
    protected static final String INPUT_PRUNE_LINK_FIELDS = "input_prune_links";
    protected static final String INPUT_PRUNE_SCHEMA = "input_prune_schema";

    /**
     * Key under which each arc row carries its edge map. deserializeArcs takes it out of the row
     * before deserializing the vertex, so the edge does not end up among the vertex fields.
     */
    protected static final String RESERVED_EDGE_FIELD = "___edge_reserved";
    /**
     * Expand key through which deserializeVertex passes the repository collection to its callers.
     * Both callers remove it before documents leave this class.
     */
    private static final String RESERVED_VERTEX_COLLECTION = "___vertex_collection_traversal";

    enum TraversalType {
        COUNT, VERTEX, ARC
    }

    protected final Logger logger = LoggerFactory.getLogger(BeanUtils.getBeanOriginal(getClass()));

    protected final FilterParser filterParser;
    protected final LimitParser limitParser;
    protected final SortParser sortParser;
    protected final ResultParser resultParser;

    protected final RegistryDatabaseConfig databaseConfig;

    protected final LinkSupplier linkSupplier;
    protected final RepositoryRegistry repositoryRegistry;

    protected final EdgeRepository edgeRepository;

    /**
     * Copies every collaborator from the context once at construction; all of them are final.
     */
    protected LegacyBaseTraversal(TraversalContext context) {
        this.filterParser = context.getFilterParser();
        this.limitParser = context.getLimitParser();
        this.sortParser = context.getSortParser();
        this.resultParser = context.getResultParser();

        this.linkSupplier = context.getLinkSupplier();
        this.repositoryRegistry = context.getRepositoryRegistry();
        this.databaseConfig = context.getDatabaseConfig();

        this.edgeRepository = context.getEdgeRepository();
    }

    /**
     * Returns "" when cluster mode is off, and callers skip an empty part. Otherwise it lists the
     * distinct collections of the registered repositories, so repositories on users, groups and
     * users give "WITH users,groups".
     */
    protected String getClusterGraphQueryWithPart() {
        if (!databaseConfig.isClusterEnabled()) {
            return "";
        }

        return repositoryRegistry.registered()
                .stream()
                .map(Repository::collection)
                .distinct()
                .collect(Collectors.joining(",", "WITH ", ""));
    }

    /**
     * Query options come from the database config, keyed by the user context and the "edges"
     * collection.
     */
    protected AqlQueryOptions getOptions(@NonNull UserContext context) {
        return databaseConfig.getOptions(context, "edges");
    }


    /**
     * Collects the cursor into a list of maps labelled with the direction, then maps each one to a
     * Document. The returned stream is lazy, so a missing repository in deserializeVertex surfaces
     * when the caller consumes it, not through exceptionally.
     */
    @SuppressWarnings("unchecked")
    protected CompletableFuture<Stream<Document>> streamVertexes(Query container, GraphDirection link, @NonNull UserContext context) {
        return edgeRepository.execute(container.getQuery(), container.getVars(), getOptions(context), Map.class, context)
                .thenApply(c -> ArangoUtils.collect(c, logger, "STREAM VERTEX " + link))
                .thenApply(maps -> deserializeVertexes(maps, maps.size(), context))
                .exceptionally(e -> ArangoUtils.throwDbException(e, List.of("edges")));
    }

    @SuppressWarnings("unchecked")
    protected CompletableFuture<Stream<Arc>> streamArcs(Query container, GraphDirection link, @NonNull UserContext context) {
        return edgeRepository.execute(container.getQuery(), container.getVars(), getOptions(context), Map.class, context)
                .thenApply(c -> ArangoUtils.collect(c, logger, "STREAM ARC " + link))
                .thenApply(maps -> deserializeArcs(maps, maps.size(), context))
                .exceptionally(e -> ArangoUtils.throwDbException(e, List.of("edges")));
    }

    /**
     * A count query yields at most one number. The first element is taken, and an empty result
     * counts as 0.
     */
    protected CompletableFuture<Long> getVerticesCount(Query container, GraphDirection link, @NonNull UserContext context) {
        return edgeRepository.execute(container.getQuery(), container.getVars(), getOptions(context), Long.class, context)
                .thenApply(c -> ArangoUtils.logOrFail(c, logger, "COUNT VERTEX " + link).stream().findFirst().orElse(0L))
                .exceptionally(e -> ArangoUtils.throwDbException(e, List.of("edges")));
    }

    /**
     * A null schema becomes "", and getRepository returns empty for it. A row without a schema, or
     * with an unregistered one, throws ParameterException, for example "Repository not found for
     * schema: ".
     */
    @SuppressWarnings("unchecked")
    protected Document deserializeVertex(Map<String, Object> vertex) {
        Object schemaObj = vertex.get("schema");
        String schema = schemaObj == null ? "" : String.valueOf(schemaObj);

        return getRepository(schema)
                .map(r -> {
                    Document document = r.deserializeFromMap(vertex);
                    // Stores the repository collection on the document so that deserializeArcs can
                    // build the Arc with it.
                    document.setExpand(RESERVED_VERTEX_COLLECTION, r.collection());
                    linkSupplier.supply(document);
                    return document;
                })
                .orElseThrow(() -> new ParameterException("Repository not found for schema: " + schema));
    }

    /**
     * Removes the collection expand so that plain vertex results do not expose it. Like
     * streamVertexes, this mapping runs only when the stream is consumed.
     */
    protected Stream<Document> deserializeVertexes(List<Map> vertexes, int size, UserContext context) {
        return vertexes
                .stream()
                .map(this::deserializeVertex)
                .map(document -> { document.removeExpand(RESERVED_VERTEX_COLLECTION); return document; });
    }

    /**
     * Null rows are dropped. A row whose reserved field is missing or not a map yields an Arc with
     * a null edge. The row map is modified in place when the reserved field is removed.
     */
    protected Stream<Arc> deserializeArcs(List<Map> arcs, int size, UserContext context) {
        return arcs
                .stream()
                .filter(Objects::nonNull)
                .map(document -> {
                    EdgeDocument edge = Optional.ofNullable(document.get(RESERVED_EDGE_FIELD))
                            .filter(e -> e instanceof Map)
                            .map(m -> edgeRepository.deserializeFromMap((Map) m))
                            .orElse(null);
                    document.remove(RESERVED_EDGE_FIELD);
                    Document vertex = deserializeVertex(document);
                    // The collection comes from the expand set in deserializeVertex and is removed
                    // before the vertex goes into the Arc.
                    String collection = (String) vertex.getExpandValue(RESERVED_VERTEX_COLLECTION);
                    vertex.removeExpand(RESERVED_VERTEX_COLLECTION);
                    return new Arc(collection, vertex, edge);
                });
    }

    /**
     * A null filter yields an empty Query. Otherwise the filter, sort and limit parts are joined
     * in that order, since in AQL a LIMIT placed after SORT pages the sorted rows. The variables
     * of all three parts are merged into the result.
     */
    protected Query buildFilterSortPart(TraversalFilter filter) {
        if (filter == null) {
            return Query.empty();
        }
        Query vertexFieldFilter = filterParser.parse(null, filter.getFilter(), "v");
        Query sortContainer = sortParser.parse(filter.getSort(), "v");
        Query limitContainer = limitParser.parse(filter.getFrom(), filter.getTo());

        StringJoiner joiner = new StringJoiner(" \n");

        if (!vertexFieldFilter.isEmpty()) {
            joiner.add(vertexFieldFilter.getQuery());
        }
        if (!sortContainer.isEmpty()) {
            joiner.add(sortContainer.getQuery());
        }
        if (!limitContainer.isEmpty()) {
            joiner.add(limitContainer.getQuery());
        }

        return new Query(joiner.toString())
                .variables(vertexFieldFilter.getVars())
                .variables(sortContainer.getVars())
                .variables(limitContainer.getVars());
    }


    /**
     * An empty schema short-circuits to an empty Optional without querying the registry.
     */
    protected Optional<Repository<Document>> getRepository(String schema) {
        return StringUtils.isEmpty(schema) ? Optional.empty() : repositoryRegistry.find(schema);
    }
}
