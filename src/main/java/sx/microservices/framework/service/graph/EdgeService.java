/*
 * Declares asynchronous edge operations: building an edge document from a document and a link,
 * reading edges for one or more ids in a collection, and saving, deleting or hiding them, with a
 * user context passed to each call. Each single-id read is a default that wraps the id in a
 * one-element list and calls the collection overload, so an implementation supplies only the
 * collection forms.
 */
package sx.microservices.framework.service.graph;

import io.micronaut.core.annotation.NonNull;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import sx.microservices.framework.model.Link;
import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.model.dao.EdgeDocument;
import sx.microservices.registry.handlers.security.UserContext;

public interface EdgeService {

    @NonNull
    EdgeDocument build(@NonNull Document document, @NonNull Link link);

    CompletableFuture<List<EdgeDocument>> getAll(Collection<String> ids, String collection, UserContext context);

    default CompletableFuture<List<EdgeDocument>> getAll(String id, String collection, UserContext context) {
        return getAll(List.of(id), collection, context);
    }

    CompletableFuture<List<EdgeDocument>> getIncoming(Collection<String> ids, String collection, UserContext context);

    default CompletableFuture<List<EdgeDocument>> getIncoming(String id, String collection, UserContext context) {
        return getIncoming(List.of(id), collection, context);
    }

    CompletableFuture<List<EdgeDocument>> getOutgoing(Collection<String> ids, String collection, UserContext context);

    default CompletableFuture<List<EdgeDocument>> getOutgoing(String id, String collection, UserContext context) {
        return getOutgoing(List.of(id), collection, context);
    }

    CompletableFuture<Boolean> save(Document document, Link link, UserContext context);

    CompletableFuture<Boolean> save(Collection<EdgeDocument> edges, UserContext context);

    CompletableFuture<Boolean> delete(Document document, Link link, UserContext context);

    CompletableFuture<Boolean> delete(Collection<EdgeDocument> edges, UserContext context);

    CompletableFuture<Boolean> deleteHide(Document document, Link link, UserContext context);

    /**
     * Each edge is paired with the link type to use for it, so one call can cover edges of
     * different types; an edge can carry only one type here because the map holds one entry per
     * key.
     */
    CompletableFuture<Boolean> deleteHide(Map<EdgeDocument, Link.LinkType> edges, UserContext context);
}
