/*
 * Keeps graph edges in step with stored documents by wrapping the base storage operations: once
 * the base create, update, save or delete stage finishes, edge work runs through the edge service.
 * Edges are built from each document's links. Update and save first delete existing edges for
 * links that are not one-to-many and then save the new ones. Unlink validates the documents, may
 * clear their stored link values and then deletes the edges built from the given links. Delete and
 * deleteHide look up every edge touching the given IDs and then remove or hide them, each step
 * chained as a CompletableFuture stage.
 */
package sx.microservices.framework.storage;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.util.CollectionUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import sx.microservices.framework.config.context.StorageContext;
import sx.microservices.framework.model.Link;
import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.model.dao.EdgeDocument;
import sx.microservices.framework.repository.Repository;
import sx.microservices.framework.service.graph.EdgeService;
import sx.microservices.framework.util.DocumentUtils;
import sx.microservices.registry.handlers.security.UserContext;

abstract class AbstractGraphStorage<T extends Document>
		extends AbstractBaseStorage<T> {

	/**
	 * Builds, finds, saves, deletes and hides edge documents for every graph operation in this
	 * class.
	 */
	private final EdgeService edgeService;

	protected AbstractGraphStorage(
			Repository<T> repository,
			StorageContext context,
			EdgeService edgeService) {

		// The query builder and expander passed to the base class come from the same context that
		// is passed in.
		super(
				repository,
				context,
				context.getQueryBuilder(),
				context.getExpander());
		this.edgeService = edgeService;
	}

	@Override
	public @NonNull CompletableFuture<Collection<T>> create(@NonNull Collection<T> documents, @NonNull UserContext context) {
		logger.trace("Processing graph CREATE operation for '{}' {} for {}", documents.size(), schema(), context);
		// Edges are built from the input documents, not from the result of the base create, and
		// the future yields that same input collection.
		return super.create(documents, context)
				.thenCompose(updated -> saveEdgesForDocuments(documents, context))
				.thenApply(r -> documents);
	}

	@Override
	public @NonNull CompletableFuture<Collection<T>> update(@NonNull Collection<T> documents, @NonNull UserContext context) {
		logger.trace("Processing graph UPDATE operation for '{}' {} for {}", documents.size(), schema(), context);

		// Replacement must come before saving: if the new edges were saved first, they would be
		// among the edges found for these IDs and could match the replacement markers and be
		// deleted.
		return super.update(documents, context)
				.thenCompose(isValid -> replaceEdgesForDocuments(documents, context))
				.thenCompose(isRemoved -> saveEdgesForDocuments(documents, context))
				.thenApply(r -> documents);
	}

	@Override
	public @NonNull CompletableFuture<Collection<T>> save(@NonNull Collection<T> documents, @NonNull UserContext context) {
		logger.trace("Processing graph SAVE operation for '{}' {} for {}", documents.size(), schema(), context);

		return super.save(documents, context)
				.thenCompose(isValid -> replaceEdgesForDocuments(documents, context))
				.thenCompose(isReplaced -> saveEdgesForDocuments(documents, context))
				.thenApply(r -> documents);
	}

	@Override
	public @NonNull CompletableFuture<Collection<T>> unlink(@NonNull Collection<T> documents, @NonNull UserContext context) {
		logger.trace("Processing graph UNLINK operation for '{}' {} for {}", documents.size(), schema(), context);

		// With no links on any document there is nothing to unlink, so no lookup, validation or
		// edge deletion happens.
		Optional<Link> anyLink = documents.stream().flatMap(d -> d.getLinks().stream()).findAny();
		if (anyLink.isEmpty()) {
			logger.debug("No links found in '{}' documents of Schema '{}' to UNLINK for {}", documents.size(), schema(), context);
			return CompletableFuture.completedFuture(documents);
		}

		Set<String> documentIds = DocumentUtils.getDocumentIdsUnique(documents);

		return findCompact(documentIds, context)
				.thenCompose(found -> {
					validateNotHidden(found, documents, context);

					if (validationConfig.getModifiedUnlink().support(schema(), logger)) {
						validateModify(found, documents);
					} else {
						logger.trace("Modified field validation is TURNED OFF...");
					}

					if (!config.getPreserveLinkValues().support(schema(), logger)) {
						return CompletableFuture.completedFuture(found);
					}

					// Collectors.toMap throws IllegalStateException if two input documents share
					// an ID.
					Map<String, T> unlinked = documents.stream().collect(Collectors.toMap(Document::getId, d -> d));

					// Clear the stored link values of the unlinked fields
					for (T document : found) {
						T target = unlinked.get(document.getId());
						if (target != null) {
							// Only stored documents that also appear in the input are changed, and
							// only for the fields named by that input document's links.
							target.getLinks().forEach(l -> document.setExpand(l.getField(), ""));
						}
					}

					return repository.update(found, context.transactionId());
				})
				.thenCompose(found -> {
					// Deleted edges are rebuilt from the input links rather than looked up, and an
					// empty set completes with true without calling the edge service.
					Collection<EdgeDocument> edges = getEdges(documents);
					return CollectionUtils.isEmpty(edges)
							? CompletableFuture.completedFuture(true)
							: edgeService.delete(edges, context);
				})
				.thenApply(r -> documents);
	}

	@Override
	public @NonNull CompletableFuture<Boolean> deleteHide(@NonNull Collection<String> documentIds, @NonNull UserContext context) {
		logger.trace("Processing graph DELETE HIDE operation for '{}' IDs of {} for {}", documentIds.size(), schema(), context);

		// Each edge found is tagged OUTGOING when its source collection equals this storage's
		// collection and INCOMING otherwise, so the edge service knows which end belongs to the
		// hidden documents.
		return super.deleteHide(documentIds, context)
				.thenCompose(result -> edgeService.getAll(documentIds, collection(), context))
				.thenApply(e -> e.stream().collect(Collectors.toMap(l -> l, l -> collection().equals(l.getFromCollection()) ? Link.LinkType.OUTGOING : Link.LinkType.INCOMING)))
				.thenCompose(edges -> edgeService.deleteHide(edges, context));
	}

	@Override
	public @NonNull CompletableFuture<Boolean> delete(@NonNull Collection<String> documentIds, @NonNull UserContext context) {
		logger.trace("Processing graph DELETE operation for '{}' IDs of {} for {}", documentIds.size(), schema(), context);

		return super.delete(documentIds, context)
				.thenCompose(found -> edgeService.getAll(documentIds, collection(), context))
				.thenCompose(edges -> CollectionUtils.isEmpty(edges)
						? CompletableFuture.completedFuture(true)
						: edgeService.delete((Collection<EdgeDocument>) edges, context));
	}

	/**
	 * Selects which end of the edge to pair with its field. For example, an outgoing edge on field
	 * "owner" from "a/1" gives "owner-a/1". A null type falls to the from end.
	 */
	private String getLinkMarker(EdgeDocument edge, Link.LinkType type) {
		return Link.LinkType.INCOMING.equals(type)
				? edge.getField() + "-" + edge.getTo()
				: edge.getField() + "-" + edge.getFrom();
	}

	public CompletableFuture<Boolean> replaceEdgesForDocuments(Collection<T> documents, @NonNull UserContext context) {
		Optional<Link> anyLinkToChange = documents.stream().flatMap(d -> d.getLinks().stream()).findFirst();

		if (anyLinkToChange.isEmpty()) {
			logger.trace("No new links found in '{}' documents of Schema '{}' skipping...", documents.size(), schema());
			return CompletableFuture.completedFuture(true);
		}

		Collection<String> ids = DocumentUtils.getDocumentIds(documents);

		// Fetches every existing edge that touches these document IDs within this storage's
		// collection.
		return edgeService.getAll(ids, collection(), context)
				.thenApply(foundEdges -> {
					if (foundEdges.isEmpty()) {
						logger.trace("No Links require replacement while updating, skipping...");
						return Collections.emptySet();
					}

					// Link types are read from the first document only, so all documents must
					// share the same link fields; a field repeated in that list makes toMap throw.
					Map<String, Link.LinkType> fieldToLinkType = documents.iterator().next().getAllLinks()
							.stream()
							.collect(Collectors.toMap(Link::getField, Link::getLinkType));

					// Only non one-to-many links replace their existing edges
					Set<String> markedForReplace = documents.stream()
							.flatMap(d -> d.getLinks()
									.stream()
									.filter(l -> !l.isOneToMany())
									.map(l -> l.getField() + "-" + DocumentUtils.asId(d.getId(), collection())))
							.collect(Collectors.toSet());

					// An edge is removed only when its marker equals a field plus document ID pair
					// being changed. Fields missing from the type map give a null type and so are
					// matched on the edge's from end.
					Set<EdgeDocument> linksToRemove = foundEdges.stream()
							.filter(e -> {
								Link.LinkType linkType = fieldToLinkType.get(e.getField());
								return markedForReplace.contains(getLinkMarker(e, linkType));
							})
							.collect(Collectors.toSet());

					if (linksToRemove.isEmpty()) {
						logger.debug("No Links found for replacement for '{}' documents WHILE UPDATING for {}", schema(), context);
					} else {
						logger.debug("Replacing '{}' Links for '{}' documents for {}", linksToRemove.size(), schema(), context);
					}

					return linksToRemove;
				})
				.thenCompose(edges -> CollectionUtils.isEmpty(edges)
						? CompletableFuture.completedFuture(true)
						: edgeService.delete((Collection<EdgeDocument>) edges, context));

	}

	public CompletableFuture<Boolean> saveEdgesForDocuments(Collection<T> documents, @NonNull UserContext context) {
		Optional<Link> anyLink = documents.stream().flatMap(d -> d.getLinks().stream()).findAny();

		if (anyLink.isEmpty()) {
			logger.trace("Found 0 links to save for {} '{}' for {}", documents.size(), schema(), context);
			return CompletableFuture.completedFuture(true);
		}

		Collection<EdgeDocument> edges = getEdges(documents);

		// The guard keeps the field set from being built when trace logging is off.
		if (this.logger.isTraceEnabled()) {
			Set<String> fields = edges.stream().map(EdgeDocument::getField).collect(Collectors.toSet());
			logger.trace("Saving Edges for {} '{}' for fields '{}' with '{}' links for {}", documents.size(), schema(), fields, edges.size(), context);
		}

		return edgeService.save(edges, context);
	}

	/**
	 * A link can flatten into several links, and each one becomes a separate edge built from its
	 * owning document.
	 */
	private Collection<EdgeDocument> getEdges(Collection<T> documents) {
		return documents.stream()
				.flatMap(d -> d.getLinks().stream()
						.flatMap(l -> l.flatten().stream())
						.map(l -> edgeService.build(d, l))
				)
				.collect(Collectors.toList());
	}
}
