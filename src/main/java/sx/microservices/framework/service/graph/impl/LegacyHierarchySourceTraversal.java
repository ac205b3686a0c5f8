/*
 * Builds and runs AQL graph traversals that start from the documents of one collection. Each
 * public count or stream method picks a direction (ANY, INBOUND or OUTBOUND) and a result kind
 * (COUNT, ARC or VERTEX) and passes them to buildQuery. It then hands the resulting Query to the
 * inherited getVerticesCount, streamArcs or streamVertexes, and records elapsed time under its own
 * timer name when the future completes. buildQuery assembles the query text line by line from the
 * start filter and the traversal filter, and collects the matching bind variables as it goes, so
 * the text and the parameter map must stay in step.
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
import sx.microservices.framework.service.graph.SourceTraversal;
import sx.microservices.framework.service.graph.TraversalFilter;
import sx.microservices.framework.storage.query.Query;
import sx.microservices.registry.handlers.model.Field;
import sx.microservices.registry.handlers.security.UserContext;

@Deprecated(since = "0.20.0")
@Primary
@Singleton
@Requires(property = "registry.storage.traversal.legacy.enabled", value = "true", defaultValue = "false")
public class LegacyHierarchySourceTraversal extends LegacyBaseTraversal implements SourceTraversal {
  /**
   * Common prefix for the timer names below; each public method records under its own name.
   */
  private static final String TRAVERSAL_PREFIX = "registry_traversal_source_";

  private static final String COUNT_ALL_PREFIX = TRAVERSAL_PREFIX + "registry_all_count";
  private static final String COUNT_INCOMING_PREFIX = TRAVERSAL_PREFIX + "incoming_count";
  private static final String COUNT_OUTGOING_PREFIX = TRAVERSAL_PREFIX + "outgoing_count";

  private static final String STREAM_ALL_PREFIX = TRAVERSAL_PREFIX + "all_arc";
  private static final String STREAM_INCOMING_PREFIX = TRAVERSAL_PREFIX + "incoming_arc";
  private static final String STREAM_OUTGOING_PREFIX = TRAVERSAL_PREFIX + "outgoing_arc";

  private static final String STREAM_VERTEX_ALL_PREFIX = TRAVERSAL_PREFIX + "all_vertex";
  private static final String STREAM_VERTEX_INCOMING_PREFIX = TRAVERSAL_PREFIX + "incoming_vertex";
  private static final String STREAM_VERTEX_OUTGOING_PREFIX = TRAVERSAL_PREFIX + "outgoing_vertex";

  private static final String INPUT_FROM_COLLECTION = "@input_target";

  private final MetricsService metricsService;

  /**
   * Fallback projection used when the filter gives no usable per-schema field lists; built from
   * the _id and _rev names via Field.exclude.
   */
  private static final Collection<Field> DEFAULT_FIELDS = Field.exclude(new String[] {"_id", "_rev"});

  @Inject
  public LegacyHierarchySourceTraversal(
      TraversalContext traversalContext,
      MetricsService metricsService) {
    super(traversalContext);
    this.metricsService = metricsService;
  }

  /**
   * Counts vertices reached in either direction. The start time is taken before the query is
   * built, so the timer also covers query construction.
   */
  @Override
  public CompletableFuture<Long> countAll(
      String fromCollection,
      TraversalFilter fromFilter,
      TraversalFilter filter,
      int depth,
      @NonNull UserContext context) {
    var started = System.currentTimeMillis();

    var query = buildQuery(GraphDirection.ANY, fromCollection, fromFilter, filter, depth, TraversalType.COUNT);

    // whenComplete runs on success and on failure alike, so the timer is recorded either way while
    // the original result or exception passes through unchanged.
    return getVerticesCount(query, GraphDirection.ANY, context)
        .whenComplete((r, e) -> record(COUNT_ALL_PREFIX, started, fromCollection, depth));
  }

  @Override
  public CompletableFuture<Long> countIncoming(
      String fromCollection,
      TraversalFilter fromFilter,
      TraversalFilter filter,
      int depth,
      @NonNull UserContext context) {
    var started = System.currentTimeMillis();

    var query = buildQuery(GraphDirection.INBOUND, fromCollection, fromFilter, filter, depth, TraversalType.COUNT);

    return getVerticesCount(query, GraphDirection.INBOUND, context)
        .whenComplete((r, e) -> record(COUNT_INCOMING_PREFIX, started, fromCollection, depth));
  }

  @Override
  public CompletableFuture<Long> countOutgoing(
      String fromCollection,
      TraversalFilter fromFilter,
      TraversalFilter filter,
      int depth,
      @NonNull UserContext context) {
    var started = System.currentTimeMillis();

    var query = buildQuery(GraphDirection.OUTBOUND, fromCollection, fromFilter, filter, depth, TraversalType.COUNT);

    return getVerticesCount(query, GraphDirection.OUTBOUND, context)
        .whenComplete((r, e) -> record(COUNT_OUTGOING_PREFIX, started, fromCollection, depth));
  }

  /**
   * Same shape as the count methods, but with TraversalType.ARC, which makes buildQuery merge each
   * edge into its vertex before projecting.
   */
  @Override
  public CompletableFuture<Stream<Arc>> streamAll(
      String fromCollection,
      TraversalFilter fromFilter,
      TraversalFilter filter,
      int depth,
      @NonNull UserContext context) {
    var started = System.currentTimeMillis();

    var query = buildQuery(GraphDirection.ANY, fromCollection, fromFilter, filter, depth, TraversalType.ARC);

    return streamArcs(query, GraphDirection.ANY, context)
        .whenComplete((r, e) -> record(STREAM_ALL_PREFIX, started, fromCollection, depth));
  }

  @Override
  public CompletableFuture<Stream<Arc>> streamIncoming(
      String fromCollection,
      TraversalFilter fromFilter,
      TraversalFilter filter,
      int depth,
      @NonNull UserContext context) {
    var started = System.currentTimeMillis();

    var query = buildQuery(GraphDirection.INBOUND, fromCollection, fromFilter, filter, depth, TraversalType.ARC);

    return streamArcs(query, GraphDirection.INBOUND, context)
        .whenComplete((r, e) -> record(STREAM_INCOMING_PREFIX, started, fromCollection, depth));
  }

  @Override
  public CompletableFuture<Stream<Arc>> streamOutgoing(
      String fromCollection,
      TraversalFilter fromFilter,
      TraversalFilter filter,
      int depth,
      @NonNull UserContext context) {
    var started = System.currentTimeMillis();

    var query = buildQuery(GraphDirection.OUTBOUND, fromCollection, fromFilter, filter, depth, TraversalType.ARC);

    return streamArcs(query, GraphDirection.OUTBOUND, context)
        .whenComplete((r, e) -> record(STREAM_OUTGOING_PREFIX, started, fromCollection, depth));
  }

  /**
   * With TraversalType.VERTEX, buildQuery returns the vertex projection with duplicate rows
   * removed.
   */
  @Override
  public CompletableFuture<Stream<Document>> streamAllVertices(
      String fromCollection,
      TraversalFilter fromFilter,
      TraversalFilter filter,
      int depth,
      @NonNull UserContext context) {
    var started = System.currentTimeMillis();

    var query = buildQuery(GraphDirection.ANY, fromCollection, fromFilter, filter, depth, TraversalType.VERTEX);

    return streamVertexes(query, GraphDirection.ANY, context)
        .whenComplete((r, e) -> record(STREAM_VERTEX_ALL_PREFIX, started, fromCollection, depth));
  }

  @Override
  public CompletableFuture<Stream<Document>> streamIncomingVertices(
      String fromCollection,
      TraversalFilter fromFilter,
      TraversalFilter filter,
      int depth,
      @NonNull UserContext context) {
    var started = System.currentTimeMillis();

    var query = buildQuery(GraphDirection.INBOUND, fromCollection, fromFilter, filter, depth, TraversalType.VERTEX);

    return streamVertexes(query, GraphDirection.INBOUND, context)
        .whenComplete(
            (r, e) -> record(STREAM_VERTEX_INCOMING_PREFIX, started, fromCollection, depth));
  }

  @Override
  public CompletableFuture<Stream<Document>> streamOutgoingVertices(
      String fromCollection,
      TraversalFilter fromFilter,
      TraversalFilter filter,
      int depth,
      @NonNull UserContext context) {
    var started = System.currentTimeMillis();

    var query = buildQuery(GraphDirection.OUTBOUND, fromCollection, fromFilter, filter, depth, TraversalType.VERTEX);

    return streamVertexes(query, GraphDirection.OUTBOUND, context)
        .whenComplete(
            (r, e) -> record(STREAM_VERTEX_OUTGOING_PREFIX, started, fromCollection, depth));
  }

  /**
   * Elapsed wall-clock milliseconds go to a timer tagged with the start collection and the
   * requested depth.
   */
  private void record(String tag, long started, String collection, int depth) {
    var took = System.currentTimeMillis() - started;

    metricsService.setTimer(
        tag, Tags.of("collection", collection, "depth", String.valueOf(depth)), took);
  }

  public Query buildQuery(
      GraphDirection link,
      String fromCollection,
      TraversalFilter fromFilter,
      TraversalFilter filter,
      int depth,
      @NonNull TraversalType traversalType) {
    // A null filter is replaced by TraversalFilter.empty() through a recursive call. At most two
    // such calls happen, one per null argument, before the real build runs.
    if (fromFilter == null) {
      // build query with an empty start vertices filter
      return buildQuery(
          link, fromCollection, TraversalFilter.empty(), filter, depth, traversalType);
    }

    if (filter == null) {
      // build query with an empty traversal filter
      return buildQuery(
          link, fromCollection, fromFilter, TraversalFilter.empty(), depth, traversalType);
    }

    // Start vertices come from a plain FOR over the collection, so a shortest-path start filter is
    // rejected here.
    if (fromFilter.isShortest()) {
      throw new UnsupportedOperationException("Shortest operation is not supported for FROM FILTER!");
    }

    if (filter.isShortest() && filter.isPruned()) {
      throw new UnsupportedOperationException(
          "PRUNE and SHORTEST PATH can not be used in single filter operation!");
    }

    var joiner = new StringJoiner("\n");

    // cluster graph WITH part
    var clusterGraphQueryWithPart = getClusterGraphQueryWithPart();
    // Optional prefix from the base class, added only when non-empty so the query does not begin
    // with a blank line.
    if (StringUtils.isNotEmpty(clusterGraphQueryWithPart)) {
      joiner.add(clusterGraphQueryWithPart);
    }

    // start collection is bound as a collection parameter
    joiner.add("FOR t IN @" + INPUT_FROM_COLLECTION);

    // start part filter
    var fromContainer = filterParser.parse(null, fromFilter.getFilter(), "t");
    // Parsed against variable t. An empty result adds no FILTER line here and no bind variables
    // later.
    if (!fromContainer.isEmpty()) {
      joiner.add(fromContainer.getQuery());
    }

    // traversal part
    if (filter.isShortest()) {
      // Shortest path runs from the bound @input_shortest_from vertex to each start vertex t over
      // the edges collection; depth is not used in this form.
      joiner.add(
          "FOR v,e IN " + link.getAql() + " SHORTEST_PATH @input_shortest_from TO t edges");
    } else {
      // Example: with depth 3 and the start vertex included, the range is 0..3 and the start
      // vertex itself is emitted with e == null; otherwise it is 1..3.
      var startDepth = filter.isIncludeStartVertex() ? 0 : 1;
      joiner.add(String.format("FOR v,e IN %s..@%s %s t edges", startDepth, "input_limit", link.getAql()));
    }

    if (filter.isShortest()) {
      // hidden vertices and edges are filtered for SHORTEST path and pruned otherwise
      joiner.add("FILTER (e == null || e.hidden == false) && v.hidden == false");
    } else {
      // PRUNE stops expansion past hidden items, but AQL still emits the vertex where pruning
      // happened. That is why a separate hidden FILTER follows after all prune clauses.
      joiner.add("PRUNE e.hidden == true || v.hidden == true");
    }

    // prune on selected links
    if (CollectionUtils.isNotEmpty(filter.getPruneLinkFields())) {
      // Each following prune piece begins with an operator because it continues the expression on
      // the previous line; the joiner only inserts line breaks.
      String op = "";
      // For the start vertex at depth 0, e is null. The e != null guard keeps that vertex from
      // satisfying the NOT IN test and being pruned.
      if (filter.isPruneLinkFieldsInverted()) {
        // reverse link fields list to NOT IN
        op = " || e != null && e.field NOT IN @input_prune_links";
      } else {
        op = " || e.field IN @input_prune_links";
      }

      joiner.add(op);
    }

    if (CollectionUtils.isNotEmpty(filter.getPruneSchemas())) {
      String op = "";
      if (filter.isPruneSchemasInvert()) {
        op = "NOT IN";
      } else {
        op = "IN";
      }

      // Joined with && only when link pruning is inverted; in every other case schema pruning is
      // one more alternative in the expression.
      String logicOp = "||";
      if (CollectionUtils.isNotEmpty(filter.getPruneLinkFields())
          && filter.isPruneLinkFieldsInverted()) {
        logicOp = "&&";
        // Due to NOT(...AND NOT...) logic
      }

      joiner.add(String.format(" %s v.%s %s @%s", logicOp, "schema", op, "input_prune_schema"));

      // At depth 0 the start vertex could match the inverted schema test. Requiring an edge keeps
      // it from being pruned there.
      if (filter.isIncludeStartVertex() && filter.isPruneSchemasInvert()) {
        joiner.add(" && e != null");
      }
    }

    // prune vertices/arcs based on properties filtering
    var counter = 100;
    // Collects bind variables from all RSQL prune entries. Its text stays empty, and only its
    // variables are copied into the final query.
    var rsqlPruneContainer = new Query("");
    if (CollectionUtils.isNotEmpty(filter.getRsqlPruneSchema())) {
      for (Map.Entry<String, String> entry : filter.getRsqlPruneSchema().entrySet()) {
        // The counter takes the values 200, 300 and so on, one per entry. It is passed to the
        // parser and used in the schema variable name, so bind names from different entries stay
        // apart.
        counter += 100;
        var c = filterParser.parse(null, entry.getValue(), "v", counter);
        // An entry whose expression parses to nothing adds neither text nor variables, though the
        // counter has already advanced.
        if (c.isEmpty()) {
          continue;
        }

        var schemaVariable = "input_prune_rsql_schema_" + counter;
        rsqlPruneContainer.variables(c.getVars());
        rsqlPruneContainer.variable(schemaVariable, entry.getKey());
        // The FILTER keyword is stripped so the parsed condition becomes one more alternative in
        // the PRUNE expression: prune at vertices of this schema that match it.
        joiner.add("|| v.schema == @" + schemaVariable + " && " + c.getQuery().replace("FILTER", ""));
      }
    }

    // Removes hidden edges and vertices left over by PRUNE; in the shortest-path case the same
    // line was already added above.
    if (!filter.isShortest()) {
      joiner.add("FILTER (e == null || e.hidden == false) && v.hidden == false");
    }

    // filter links
    if (CollectionUtils.isNotEmpty(filter.getFilterLinkFields())) {
      String op = "";
      if (filter.isFilterLinkFieldsInverted()) {
        op = "NOT IN";
      } else {
        op = "IN";
      }

      // The e == null term lets the depth-0 start vertex through regardless of its link field.
      joiner.add("FILTER e == null || e.field " + op + " @input_filter_links");
    }

    if (CollectionUtils.isNotEmpty(filter.getFilterCollections())) {
      // filter collections
      String op = "";
      if (filter.isFilterCollectionsInverted()) {
        op = "NOT IN";
      } else {
        op = "IN";
      }

      // The collection name is taken as the part of v._id before the slash.
      joiner.add("FILTER FIRST(SPLIT(v._id, '/'))" + op + " @input_filter_collections");
    }

    // filter schemas
    if (CollectionUtils.isNotEmpty(filter.getFilterSchemas())) {
      String op = "";
      if (filter.isFilterSchemasReversed()) {
        op = "NOT IN";
      } else {
        op = "IN";
      }

      joiner.add("FILTER v.schema " + op + " @input_filter_schema");

      // With inverted schema pruning, as onlySchemas sets it, keeps the start vertex (same _key as
      // t) in the result even when its schema is not in the filter list.
      if (filter.isIncludeStartVertex() && filter.isPruneSchemasInvert()) {
        joiner.add(" || v._key == t._key");
      }
    }

    // sort/filter/limit
    var queryFilter = buildFilterSortPart(filter);
    // Sort, filter and limit text from the base class. Its variables are merged further down even
    // when its text is empty.
    if (StringUtils.isNotEmpty(queryFilter.getQuery())) {
      joiner.add(queryFilter.getQuery());
    }

    // result statement generation
    Query resultStatement = Query.empty();
    // COUNT ends with COLLECT WITH COUNT, so resultStatement stays empty and contributes no
    // variables.
    if (TraversalType.COUNT.equals(traversalType)) {
      joiner.add("COLLECT WITH COUNT INTO len RETURN len");
    } else if (TraversalType.VERTEX.equals(traversalType)) {
      // If any schema maps to an empty field list, the default projection is used for all of them.
      // Otherwise the per-schema lists are merged; for example {a:[x], b:[y]} gives [x, y].
      var fields =
          CollectionUtils.isEmpty(filter.getSchemaToFields())
                  || filter.getSchemaToFields().values().stream().anyMatch(Collection::isEmpty)
              ? DEFAULT_FIELDS
              : filter.getSchemaToFields().values().stream()
                  .flatMap(Collection::stream)
                  .collect(Collectors.toList());

      // With only inclusions, schema is added so each returned vertex still carries it.
      if (fields.stream().allMatch(Field::isIncluded)) {
        fields.add(Field.includeOne("schema"));
      }

      resultStatement = resultParser.parse(fields, "v");
      // DISTINCT drops vertices that were reached along more than one path.
      joiner.add(resultStatement.getQuery().replace("RETURN ", "RETURN DISTINCT "));
    } else {
      var fields =
          CollectionUtils.isEmpty(filter.getSchemaToFields())
                  || filter.getSchemaToFields().values().stream().anyMatch(Collection::isEmpty)
              ? DEFAULT_FIELDS
              : filter.getSchemaToFields().values().stream()
                  .flatMap(Collection::stream)
                  .collect(Collectors.toList());

      if (fields.stream().allMatch(Field::isIncluded)) {
        // Adding ___edge_reserved keeps the merged edge inside an inclusion-only projection.
        fields.add(Field.includeOne("___edge_reserved"));
        fields.add(Field.includeOne("schema"));
      }

      // here we MERGE the edge into v so that edge fields are returned with the vertex
      joiner.add("LET vertex = MERGE(v, {___edge_reserved: e})");

      // The projection is applied to the merged vertex, so edge data travels under the
      // ___edge_reserved key.
      resultStatement = resultParser.parse(fields, "vertex");
      joiner.add(resultStatement.getQuery().replace("RETURN ", "RETURN DISTINCT "));
    }

    var queryAql = joiner.toString();
    // The start collection is always bound. Every other variable below is added under the same
    // condition that wrote its placeholder into the text.
    var query =
        new Query(queryAql).variable(INPUT_FROM_COLLECTION, fromCollection);

    if (!fromContainer.isEmpty()) {
      query.variables(fromContainer.getVars());
    }
    if (!filter.isShortest()) {
      // Only the non-shortest FOR line references @input_limit.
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

    // Always merged; it is empty when no RSQL prune entry produced a condition.
    query.variables(rsqlPruneContainer.getVars());

    var queryResult = query.variables(queryFilter.getVars()).variables(resultStatement.getVars());

    // Logs the full query text and its bind values at trace level.
    logger.trace(
        "SOURCE TRAVERSAL QUERY from Collection '{}' with Parameters {} and Query:\n{}",
        fromCollection,
        queryResult.getVars(),
        queryAql);

    return queryResult;
  }
}
