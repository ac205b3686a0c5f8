/*
 * Declares asynchronous traversals that start from one document, named by id and collection, and
 * stream the arcs found, in all, incoming and outgoing variants. Implementations supply the three
 * methods taking a filter and a depth. The shorter overloads pass TraversalFilter.empty() and
 * depth 1, and the vertex variants map each arc to its vertex and drop duplicates by Document
 * equality.
 */
package sx.microservices.framework.service.graph;

import io.micronaut.core.annotation.NonNull;

import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import sx.microservices.framework.model.dao.Document;
import sx.microservices.registry.handlers.security.UserContext;

public interface StreamTraversal {

    /**
     * Unlike SourceStreamTraversal, the start is a single id rather than a collection plus a
     * filter, and only one filter is taken instead of two.
     */
    CompletableFuture<Stream<Arc>> streamAll(String id, String collection, TraversalFilter filter, int depth,
                                             @NonNull UserContext context);

    /**
     * Equivalent to streamAll with TraversalFilter.empty() and depth 1, so what it returns depends
     * on how the implementation treats an empty filter.
     */
    default CompletableFuture<Stream<Arc>> streamAll(String id, String collection, @NonNull UserContext context) {
        return streamAll(id, collection, TraversalFilter.empty(), 1, context);
    }

    default CompletableFuture<Stream<Document>> streamAllVertices(String id, String collection, TraversalFilter filter,
                                                                  int depth, @NonNull UserContext context) {
        // Only the stream pipeline is built in the async stage; mapping and distinct run when the
        // caller consumes the stream.
        return streamAll(id, collection, filter, depth, context)
                .thenApplyAsync(r -> r.map(Arc::getVertex).distinct());
    }

    default CompletableFuture<Stream<Document>> streamAllVertices(String id, String collection, @NonNull UserContext context) {
        return streamAllVertices(id, collection, TraversalFilter.empty(), 1, context);
    }

    CompletableFuture<Stream<Arc>> streamIncoming(String id, String collection, TraversalFilter filter, int depth,
                                                 @NonNull UserContext context);

    default CompletableFuture<Stream<Arc>> streamIncoming(String id, String collection, @NonNull UserContext context) {
        return streamIncoming(id, collection, TraversalFilter.empty(), 1, context);
    }

    default CompletableFuture<Stream<Document>> streamIncomingVertices(String id, String collection, TraversalFilter filter,
                                                                       int depth, @NonNull UserContext context) {
        return streamIncoming(id, collection, filter, depth, context)
                .thenApplyAsync(r -> r.map(Arc::getVertex).distinct());
    }

    default CompletableFuture<Stream<Document>> streamIncomingVertices(String id, String collection, @NonNull UserContext context) {
        return streamIncomingVertices(id, collection, TraversalFilter.empty(), 1, context);
    }

    CompletableFuture<Stream<Arc>> streamOutgoing(String id, String collection, TraversalFilter filter, int depth,
                                                  @NonNull UserContext context);

    default CompletableFuture<Stream<Arc>> streamOutgoing(String id, String collection, @NonNull UserContext context) {
        return streamOutgoing(id, collection, TraversalFilter.empty(), 1, context);
    }

    default CompletableFuture<Stream<Document>> streamOutgoingVertices(String id, String collection, TraversalFilter filter,
                                                                       int depth, @NonNull UserContext context) {
        // As in streamAllVertices, a vertex reached through several outgoing arcs appears only
        // once.
        return streamOutgoing(id, collection, filter, depth, context)
                .thenApplyAsync(r -> r.map(Arc::getVertex).distinct());
    }

    default CompletableFuture<Stream<Document>> streamOutgoingVertices(String id, String collection, @NonNull UserContext context) {
        return streamOutgoingVertices(id, collection, TraversalFilter.empty(), 1, context);
    }

}
