/*
 * Reads, creates, removes and soft-hides link edges in the edges collection through
 * EdgeRepository, and every write passes the transaction id taken from the UserContext. The three
 * lookup queries are built once in the constructor from overridable getters. Each binds a single
 * variable, the set of full document ids produced by asConnectionArgs. Single-link operations
 * derive the edge key deterministically with getLinkId from the link's direction. This lets save
 * check whether an edge already exists, and lets deleteHide and delete address an edge by id
 * without searching. Bulk operations given empty input return true at once.
 */
package sx.microservices.framework.service.graph.impl;

import com.arangodb.model.AqlQueryOptions;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.util.CollectionUtils;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sx.microservices.framework.config.database.RegistryDatabaseConfig;
import sx.microservices.framework.error.ParameterException;
import sx.microservices.framework.model.Link;
import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.model.dao.EdgeDocument;
import sx.microservices.framework.repository.EdgeRepository;
import sx.microservices.framework.service.graph.EdgeService;
import sx.microservices.framework.service.schema.SchemaManager;
import sx.microservices.framework.storage.query.filter.Rsql;
import sx.microservices.framework.util.ArangoUtils;
import sx.microservices.framework.util.BeanUtils;
import sx.microservices.framework.util.DocumentUtils;
import sx.microservices.registry.handlers.security.UserContext;

@Singleton
public class ArangoEdgeService implements EdgeService {

    // INJECTS
    private final Logger logger = LoggerFactory.getLogger(BeanUtils.getBeanOriginal(getClass()));
    /**
     * Query texts built once in the constructor and reused for every lookup.
     */
    private final String inboundQuery;
    private final String outboundQuery;
    private final String anyQuery;
    private final RegistryDatabaseConfig config;
    private final EdgeRepository repository;
    private final SchemaManager schemaManager;

    /**
     * The queries come from overridable methods called during construction, so an override runs
     * before any subclass field is initialised and must not depend on one.
     */
    @Inject
    public ArangoEdgeService(RegistryDatabaseConfig config,
                             EdgeRepository repository,
                             SchemaManager schemaManager) {
        this.config = config;
        this.repository = repository;
        this.schemaManager = schemaManager;
        // setting the Queries
        this.inboundQuery = getInboundQuery();
        this.outboundQuery = getOutboundQuery();
        this.anyQuery = getAnyQuery();
    }

    protected String getInboundQuery() {
        // Matches edges whose _to is one of the target ids, that is, links pointing at the given
        // documents; asConnectionArgs binds @input_target.
        return "LET target = @input_target\n" +
            "FOR t IN edges\n" +
            "FILTER t._to IN target\n" +
            "RETURN t";
    }

    protected String getOutboundQuery() {
        // Matches edges whose _from is among the targets, that is, links leaving the given
        // documents.
        return "LET target = @input_target\n" +
            "FOR t IN edges\n" +
            "FILTER t._from IN target\n" +
            "RETURN t";
    }

    protected String getAnyQuery() {
        // Matches edges touching a target at either end; each edge row is visited once, so an edge
        // with both ends in the target set appears once.
        return "LET target = @input_target\n" +
            "FOR t IN edges\n" +
            "FILTER t._from IN target || t._to IN target\n" +
            "RETURN t";
    }

    @Override
    public CompletableFuture<List<EdgeDocument>> getAll(Collection<String> ids, String collection,
                                                        UserContext context) {
        final Map<String, Object> args = asConnectionArgs(ids, collection);
        // Query options come from the collection argument, while the query itself always reads the
        // edges collection.
        final AqlQueryOptions options = config.getOptions(context, collection);

        // Results are collected into maps and each map is deserialized into an EdgeDocument;
        // failures are rethrown through throwDbException naming edges.
        return repository.execute(anyQuery, args, options, Map.class, context)
            .thenApply(c -> ArangoUtils.collect(c, logger, "LINK GET ALL"))
            .thenApply(documents -> {
                logger.debug("Link Get All for '{}' with IDs '{}' for {}", collection, ids, context);
                return documents.stream()
                    .map(d -> repository.deserializeFromMap(d))
                    .collect(Collectors.toList());
            })
            .exceptionally(e -> ArangoUtils.<List<EdgeDocument>>throwDbException(e, List.of("edges")));
    }

    @Override
    public CompletableFuture<List<EdgeDocument>> getIncoming(Collection<String> ids, String collection, UserContext context) {
        final Map<String, Object> args = asConnectionArgs(ids, collection);
        final AqlQueryOptions options = config.getOptions(context, collection);

        // Same pipeline as getAll, restricted to edges that arrive at the given ids.
        return repository.execute(inboundQuery, args, options, Map.class, context)
            .thenApply(c -> ArangoUtils.collect(c, logger, "LINK GET INCOMING"))
            .thenApply(documents -> {
                logger.debug("Link Get Incoming for '{}' with IDs '{}' for {}", collection, ids, context);
                return documents.stream()
                    .map(d -> repository.deserializeFromMap(d))
                    .collect(Collectors.toList());
            })
            .exceptionally(e -> ArangoUtils.<List<EdgeDocument>>throwDbException(e, List.of("edges")));
    }

    @Override
    public CompletableFuture<List<EdgeDocument>> getOutgoing(Collection<String> ids, String collection, UserContext context) {
        final Map<String, Object> args = asConnectionArgs(ids, collection);
        final AqlQueryOptions options = config.getOptions(context, collection);

        // Same pipeline as getAll, restricted to edges that leave the given ids.
        return repository.execute(outboundQuery, args, options, Map.class, context)
            .thenApply(c -> ArangoUtils.collect(c, logger, "LINK GET OUTGOING"))
            .thenApply(documents -> {
                logger.debug("Link Get Outgoing for '{}' with IDs '{}' for {}", collection, ids, context);
                return documents.stream()
                    .map(d -> repository.deserializeFromMap(d))
                    .collect(Collectors.toList());
            })
            .exceptionally(e -> ArangoUtils.<List<EdgeDocument>>throwDbException(e, List.of("edges")));
    }

    @Override
    public CompletableFuture<Boolean> save(Collection<EdgeDocument> edges, UserContext context) {
        // An empty or null collection counts as success without touching the database.
        if (CollectionUtils.isEmpty(edges)) {
            logger.trace("No Links to Save provided for {}", context);
            return CompletableFuture.completedFuture(true);
        }

        // Field names are gathered only when debug logging is on, which avoids the extra pass
        // otherwise.
        if (logger.isDebugEnabled()) {
            final var fields = edges.stream()
                .map(EdgeDocument::getField)
                .collect(Collectors.toSet());
            logger.debug("Link Creating '{}' edges for fields '{}' for {}", edges.size(), fields, context);
        }

        final var txId = context.transactionId();
        // Success means the repository returned at least one created edge, not that every edge was
        // created.
        return repository.create(edges, txId).thenApply(r -> !r.isEmpty());
    }

    @Override
    public CompletableFuture<Boolean> delete(Collection<EdgeDocument> edges, UserContext context) {
        if (CollectionUtils.isEmpty(edges)) {
            logger.trace("No Links to Delete provided for {}", context);
            return CompletableFuture.completedFuture(true);
        }
        // Trace logging prints the full edges; debug logging prints only their count and fields.
        if (logger.isTraceEnabled()) {
            logger.trace("Link Delete detailed for links {} for {}", edges, context);
        } else if (logger.isDebugEnabled()) {
            final var fields = edges.stream().map(EdgeDocument::getField).collect(Collectors.toList());
            logger.debug("Link Delete for '{}' links with fields '{}' for {}", edges.size(), fields, context);
        }

        final var txId = context.transactionId();
        // Ids are deduplicated before the lookup.
        final var ids = DocumentUtils.getDocumentIdsUnique(edges);

        // Looks up which ids exist within the transaction and passes only those to delete; the
        // result is the repository's delete outcome.
        return repository.search(Rsql.ofField("id").in(ids), null, null, txId)
            .thenApply(DocumentUtils::getDocumentIds)
            .thenCompose(existIds -> repository.delete(existIds, txId));
    }

    @Override
    public CompletableFuture<Boolean> deleteHide(Map<EdgeDocument, Link.LinkType> edges, UserContext context) {
        if (CollectionUtils.isEmpty(edges)) {
            logger.trace("No links to delete hide provided for {}", context);
            return CompletableFuture.completedFuture(true);
        }
        if (logger.isTraceEnabled()) {
            logger.trace("Link Delete Hide detailed for links {} for {}", edges, context);
        } else if (logger.isDebugEnabled()) {
            final var fields = edges.keySet().stream().map(EdgeDocument::getField).collect(Collectors.toList());
            logger.debug("Link Delete Hide for '{}' links with fields '{}' for {}", edges.size(), fields, context);
        }

        // Soft delete: every key edge is marked hidden and all of them are written back in one
        // update, and the result is true when the update returned anything.
        final var hidden = edges.keySet()
            .stream()
            .map(edge -> edge.hide(true))
            .collect(Collectors.toList());
        final var txId = context.transactionId();
        return repository.update(hidden, txId).thenApply(r -> !r.isEmpty());
    }

    @Override
    public CompletableFuture<Boolean> save(Document document, Link link, UserContext context) {
        // build validates the link and can throw ParameterException before any database call.
        final EdgeDocument edge = build(document, link);

        logger.debug("Creating {} edge From '{}' with ID '{}' TO '{}' with ID '{}' for {}",
            link.getLinkType(), document.getSchema(), document.getId(), link.getSchema(), link.getId(), context);

        // The edge id is derived from both ends and the field, so an existing id means the same
        // link is already stored, and the call reports success without writing.
        return repository.exist(edge.getId())
            .thenCompose(exist -> {
                if (exist) {
                    logger.debug("Creating edge Already Exist with ID '{}' for {}", edge.getId(), context);
                    return CompletableFuture.completedFuture(true);
                }

                final var txId = context.transactionId();
                // True when the repository returned the created edge.
                return repository.create(edge, txId)
                    .thenApply(Optional::isPresent);
            });
    }

    @Override
    public CompletableFuture<Boolean> deleteHide(Document document, Link link, UserContext context) {
        final var linkCollection = schemaManager.getCollectionOrThrow(link.getSchema());
        final var documentCollection = schemaManager.getCollectionOrThrow(document.getSchema());

        // For an incoming link the linked document is the source and this document the target;
        // otherwise the roles swap. This matches the id that build assigns, so the lookup finds
        // the stored edge.
        final String linkId = link.isIncoming() ?
            getLinkId(linkCollection, link.getId(), documentCollection, document.getId(), link.getField()) :
            getLinkId(documentCollection, document.getId(), linkCollection, link.getId(), link.getField());

        if (link.isIncoming()) {
            logger.debug("Link Delete Hiding edge with FROM '{}' and TO '{}' and '{}' direction for {}",
                link.getId(), document.getId(), link.getLinkType(), context);
        } else {
            logger.debug("Link Delete Hiding edge with FROM '{}' and TO '{}' and '{}' direction for {}",
                document.getId(), link.getId(), link.getLinkType(), context);
        }

        final var txId = context.transactionId();
        // A missing edge counts as success; an existing one is rewritten as hidden rather than
        // removed.
        return repository.find(linkId)
            .thenCompose(l -> l.isEmpty() ?
                CompletableFuture.completedFuture(true) :
                repository.update(updateEdgeAsDelete(l.get(), link.getLinkType()), txId)
                    .thenApply(Optional::isPresent));
    }

    @Override
    public CompletableFuture<Boolean> delete(Document document, Link link, UserContext context) {
        final var linkCollection = schemaManager.getCollectionOrThrow(link.getSchema());
        final var documentCollection = schemaManager.getCollectionOrThrow(document.getSchema());

        // Uses the same direction rule as deleteHide, so the key equals the one that build
        // assigned.
        final String linkId = link.isIncoming() ?
            getLinkId(linkCollection, link.getId(), documentCollection, document.getId(), link.getField()) :
            getLinkId(documentCollection, document.getId(), linkCollection, link.getId(), link.getField());

        if (link.isIncoming()) {
            logger.debug("DELETING edge with FROM '{}' and TO '{}' and direction {} for {}",
                link.getId(), document.getId(), link.getLinkType(), context);
        } else {
            logger.debug("DELETING edge with FROM '{}' and TO '{}' and direction '{}' for {}",
                document.getId(), link.getId(), link.getLinkType(), context);
        }

        final var txId = context.transactionId();
        // Hard delete by key within the transaction; the result is whatever the repository
        // reports.
        return repository.delete(linkId, txId);
    }

    @Override
    @NonNull
    public EdgeDocument build(@NonNull Document document, @NonNull Link link) {
        // Rejects malformed link ids before collections are resolved; getCollectionOrThrow then
        // fails for any schema that has no collection.
        if (DocumentUtils.isIdMalformed(link.getId())) {
            throw new ParameterException("Malformed link ID '{}' for field '{}' for Schema '{}' with ID '{}'",
                link.getId(), link.getField(), document.getSchema(), document.getId());
        }

        final var linkCollection = schemaManager.getCollectionOrThrow(link.getSchema());
        final var documentCollection = schemaManager.getCollectionOrThrow(document.getSchema());

        // Incoming: the edge runs from the linked document to this document, and its id is built
        // in the same from/to order.
        if (link.isIncoming()) {
            final var linkId = getLinkId(linkCollection, link.getId(), documentCollection, document.getId(), link.getField());
            return EdgeDocument.builder()
                .from(linkCollection, link.getId())
                .to(documentCollection, document.getId())
                .setField(link.getField())
                .setId(linkId)
                .build();
        }

        // Outgoing: the edge runs from this document to the linked one.
        final var linkId = getLinkId(documentCollection, document.getId(), linkCollection, link.getId(), link.getField());
        return EdgeDocument.builder()
            .from(documentCollection, document.getId())
            .to(linkCollection, link.getId())
            .setField(link.getField())
            .setId(linkId)
            .build();
    }

    @NonNull
    protected String getLinkId(@NonNull String fromCollection, @NonNull String fromId,
                               @NonNull String toCollection, @NonNull String toId,
                               @NonNull String field) {

        // Joins the parts with hyphens in from, field, to order: for collection users id 42, field
        // owner and collection groups id 7 the id is users-42-owner-groups-7.
        return fromCollection + '-' + fromId
            + '-' + field
            + '-' + toCollection + '-' + toId;
    }

    /**
     * The link type is only logged; the returned edge is the same document marked hidden.
     */
    private EdgeDocument updateEdgeAsDelete(EdgeDocument edge, Link.LinkType type) {
        logger.debug("Link Delete Hide for link with ID '{}' and field '{}' and '{}' direction",
            edge.getId(), edge.getField(), type);
        return edge.hide(true);
    }

    private Map<String, Object> asConnectionArgs(Collection<String> ids, String collection) {
        // Invalid ids are dropped, the rest are converted with DocumentUtils.asId against the
        // collection, and the set collapses duplicates; if nothing remains, the target set is
        // empty and the queries match no edge.
        final Set<String> linkIds = ids.stream()
            .filter(DocumentUtils::isIdValid)
            .map(id -> DocumentUtils.asId(id, collection))
            .collect(Collectors.toSet());
        // This key must match the @input_target bind parameter that all three queries use.
        return Map.of("input_target", linkIds);
    }

}
