package sx.microservices.framework.storage.handler.impl;

import io.micronaut.core.annotation.NonNull;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sx.microservices.framework.config.context.StorageContext;
import sx.microservices.framework.error.BusinessLogicException;
import sx.microservices.framework.model.Link;
import sx.microservices.framework.model.LinkedField;
import sx.microservices.framework.model.dao.EdgeDocument;
import sx.microservices.framework.service.configurator.impl.LinkConfigurator;
import sx.microservices.framework.service.graph.EdgeService;
import sx.microservices.framework.util.BeanUtils;
import sx.microservices.framework.util.DocumentUtils;
import sx.microservices.registry.handlers.HandlerPhase;
import sx.microservices.registry.handlers.HandlerStage;
import sx.microservices.registry.handlers.contract.DeleteHandler;
import sx.microservices.registry.handlers.contract.DeleteHideHandler;
import sx.microservices.registry.handlers.contract.operation.DeleteHideOperation;
import sx.microservices.registry.handlers.contract.operation.DeleteOperation;
import sx.microservices.registry.handlers.security.UserContext;

/**
 * Lock deletion if we have connected entities!
 * Otherwise we will have dangling links that lead nowhere.
 * <p>
 * Real links are stored in EdgeDocument and processed by {@link EdgeService}
 *
 */
@Singleton
public class DocumentInboundLinksValidationHandler implements DeleteHandler, DeleteHideHandler {

    private final Logger logger = LoggerFactory.getLogger(BeanUtils.getBeanOriginal(getClass()));

    private final EdgeService edgeService;
    private final LinkConfigurator linkConfigurator;
    private final StorageContext config;

    @Inject
    public DocumentInboundLinksValidationHandler(EdgeService edgeService,
                                                 LinkConfigurator linkConfigurator,
                                                 StorageContext config) {
        this.edgeService = edgeService;
        this.linkConfigurator = linkConfigurator;
        this.config = config;
    }

    @Override
    @NonNull
    public CompletableFuture<DeleteOperation> handle(@NonNull DeleteOperation operation) {
        // The delete goes on only if the future completes normally. A link violation fails the
        // future instead of throwing to the caller.
        return validateInboundConnectionsByIds(operation.getIds(),
                operation.schema(),
                operation.collection(),
                operation.context()).thenApply(r -> operation);
    }

    @Override
    @NonNull
    public CompletableFuture<DeleteHideOperation> handle(@NonNull DeleteHideOperation operation) {
        return validateInboundConnectionsByIds(operation.getIds(),
                operation.schema(),
                operation.collection(),
                operation.context()).thenApply(r -> operation);
    }

    public CompletableFuture<Collection<String>> validateInboundConnectionsByIds(Collection<String> ids, String schema,
                                                                                 String collection,
                                                                                 @NonNull UserContext context) {
        return edgeService.getIncoming(ids, collection, context)
                // incoming links
                .thenApply(r -> {
                    // filter non-active links
                    // for soft-removal links must be preserved
                    // such links are named as inactive
                    List<EdgeDocument> edges = r.stream().filter(EdgeDocument::isActive).collect(Collectors.toList());

                    // we define it in custom way because ONLY restriction here is self-linking between inbound link of
                    // deleted document and outgoing link of another document. Since it is two parts of the same link
                    // We should NOT count it in
                    // But STILL only ONE link - inbound OR outgoing - should be counted as self-link
                    // E.g. Document1 and Document2 has link ->Document2 and Document2 has link <-Document1
                    // In other way even we have ->Document2, Document2 is NOT linked to Document1 (can be deleted)
                    Set<String> selfLinks = linkConfigurator.getLinks(schema).stream()
                            .map(LinkedField::asLink)
                            .filter(Link::isIncoming)
                            .flatMap(l -> ids.stream().map(id -> l.getField() + "-" + DocumentUtils.asId(id, collection)))
                            .collect(Collectors.toSet());

                    // An edge is dropped when the marker of either its target or its source
                    // matches a self-link marker. For field "parent" and id "7", the marker is
                    // "parent-" plus DocumentUtils.asId("7", collection). Both sides must use the
                    // same field-dash-id format, or real self-links are counted as blocking.
                    List<EdgeDocument> filteredEdges = edges.stream()
                            .filter(e -> !selfLinks.contains(getLinkMarker(e, Link.LinkType.INCOMING)) &&
                                    !selfLinks.contains(getLinkMarker(e, Link.LinkType.OUTGOING)))
                            .collect(Collectors.toList());

                    // No blocking edges remain, so the deletion is allowed and the original ids
                    // are passed on unchanged.
                    if (filteredEdges.isEmpty()) {
                        return ids;
                    }

                    // The grouping is used only to list the offending fields in the log and in the
                    // error.
                    Map<String, List<EdgeDocument>> edgesByFields = filteredEdges.stream()
                            .collect(Collectors.groupingBy(EdgeDocument::getField));

                    logger.warn("DETECTED '{}' INCOMING LINKS for '{}' for fields {} for {}",
                            filteredEdges.size(), schema, edgesByFields.keySet(), context);

                    // Thrown inside thenApply, this completes the returned future exceptionally
                    // rather than failing the calling thread.
                    throw new BusinessLogicException("Incoming links detected for {} for fields {}",
                            schema, edgesByFields.keySet());
                });
    }

    /**
     * INCOMING builds the marker from getTo and OUTGOING from getFrom. This matches how selfLinks
     * keys are built from the deleted ids. Swapping them would stop self-links from matching.
     */
    private String getLinkMarker(EdgeDocument edge, Link.LinkType type) {
        return Link.LinkType.INCOMING.equals(type) ?
                //remember that EdgeDocument refers to outbound direction of link
                edge.getField() + "-" + edge.getTo() :
                edge.getField() + "-" + edge.getFrom();
    }

    @Override
    public int getOrder() {
        return HandlerPhase.VALIDATION.getOrder();
    }

    @Override
    @NonNull
    public HandlerStage stage() {
        return HandlerStage.BEFORE;
    }

    @Override
    public boolean support(@NonNull String schema) {
        // Whether this check runs for a schema comes from the storage validation config, not from
        // this class.
        return config.getValidationConfig().getLinkInbound().support(schema, logger);
    }
}
