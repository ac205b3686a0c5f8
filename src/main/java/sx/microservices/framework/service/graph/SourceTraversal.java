/*
 * Adds counting and collecting on top of the streaming source traversal. The counts are the only
 * new abstract methods, in all, incoming and outgoing variants, each with a depth-1 default. Every
 * get method is a default that calls the matching stream method and gathers the result into a list
 * inside a thenApplyAsync stage. Because the streams are lazy, collecting is the point where their
 * map and distinct steps actually run, on the executor thenApplyAsync uses when none is given.
 */
package sx.microservices.framework.service.graph;

import io.micronaut.core.annotation.NonNull;

import java.util.Collection;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import sx.microservices.framework.model.dao.Document;
import sx.microservices.registry.handlers.security.UserContext;

public interface SourceTraversal extends SourceStreamTraversal {

    /**
     * Declared separately rather than computed from streamAll, so the value comes from the
     * implementation, and nothing here ties it to the size of getAll's result for the same
     * arguments.
     */
    CompletableFuture<Long> countAll(String fromCollection, TraversalFilter fromFilter, TraversalFilter filter, int depth,
                                     @NonNull UserContext context);

    /**
     * Counting with the depth set to 1; countIncoming and countOutgoing have the same shorthand.
     */
    default CompletableFuture<Long> countAll(String fromCollection, TraversalFilter fromFilter, TraversalFilter filter,
                                             @NonNull UserContext context) {
        return countAll(fromCollection, fromFilter, filter, 1, context);
    }

    CompletableFuture<Long> countIncoming(String fromCollection, TraversalFilter fromFilter, TraversalFilter filter, int depth,
                                          @NonNull UserContext context);

    default CompletableFuture<Long> countIncoming(String fromCollection, TraversalFilter fromFilter, TraversalFilter filter,
                                                  @NonNull UserContext context) {
        return countIncoming(fromCollection, fromFilter, filter, 1, context);
    }

    CompletableFuture<Long> countOutgoing(String fromCollection, TraversalFilter fromFilter, TraversalFilter filter, int depth,
                                          @NonNull UserContext context);

    default CompletableFuture<Long> countOutgoing(String fromCollection, TraversalFilter fromFilter, TraversalFilter filter,
                                                  @NonNull UserContext context) {
        return countOutgoing(fromCollection, fromFilter, filter, 1, context);
    }

    default CompletableFuture<Collection<Arc>> getAll(String fromCollection, TraversalFilter fromFilter,
                                                      TraversalFilter filter, int depth, @NonNull UserContext context) {
        // Collecting consumes the arc stream as is, with no distinct step, so a vertex reached by
        // two arcs appears twice here but once in getAllVertices.
        return streamAll(fromCollection, fromFilter, filter, depth, context)
                .thenApplyAsync(r -> r.collect(Collectors.toList()));
    }

    default CompletableFuture<Collection<Arc>> getAll(String fromCollection, TraversalFilter fromFilter,
                                                      TraversalFilter filter, @NonNull UserContext context) {
        // Every overload in this interface that takes no depth forwards with a depth of 1.
        return getAll(fromCollection, fromFilter, filter, 1, context);
    }

    default CompletableFuture<Collection<Document>> getAllVertices(String fromCollection, TraversalFilter fromFilter,
                                                                   TraversalFilter filter, int depth, @NonNull UserContext context) {
        // Relies on streamAllVertices for the distinct step; the list keeps the stream's encounter
        // order.
        return streamAllVertices(fromCollection, fromFilter, filter, depth, context)
                .thenApplyAsync(r -> r.collect(Collectors.toList()));
    }

    default CompletableFuture<Collection<Document>> getAllVertices(String fromCollection, TraversalFilter fromFilter,
                                                                   TraversalFilter filter, @NonNull UserContext context) {
        return getAllVertices(fromCollection, fromFilter, filter, 1, context);
    }

    default CompletableFuture<Collection<Arc>> getIncoming(String fromCollection, TraversalFilter fromFilter,
                                                           TraversalFilter filter, int depth, @NonNull UserContext context) {
        // Same collecting step as getAll, applied to the incoming stream; if streamIncoming
        // completes exceptionally, the collect never runs and the returned future carries that
        // failure.
        return streamIncoming(fromCollection, fromFilter, filter, depth, context)
                .thenApplyAsync(r -> r.collect(Collectors.toList()));
    }

    default CompletableFuture<Collection<Arc>> getIncoming(String fromCollection, TraversalFilter fromFilter,
                                                           TraversalFilter filter, @NonNull UserContext context) {
        return getIncoming(fromCollection, fromFilter, filter, 1, context);
    }

    default CompletableFuture<Collection<Document>> getIncomingVertices(String fromCollection, TraversalFilter fromFilter,
                                                                        TraversalFilter filter, int depth, @NonNull UserContext context) {
        // The vertices here are distinct, because streamIncomingVertices applies distinct before
        // the list is built.
        return streamIncomingVertices(fromCollection, fromFilter, filter, depth, context)
                .thenApplyAsync(r -> r.collect(Collectors.toList()));
    }

    default CompletableFuture<Collection<Document>> getIncomingVertices(String fromCollection, TraversalFilter fromFilter,
                                                                        TraversalFilter filter, @NonNull UserContext context) {
        return getIncomingVertices(fromCollection, fromFilter, filter, 1, context);
    }

    default CompletableFuture<Collection<Arc>> getOutgoing(String fromCollection, TraversalFilter fromFilter,
                                                           TraversalFilter filter, int depth, @NonNull UserContext context) {
        // Collects the outgoing arcs in the order streamOutgoing gives them, keeping any
        // duplicates.
        return streamOutgoing(fromCollection, fromFilter, filter, depth, context)
                .thenApplyAsync(r -> r.collect(Collectors.toList()));
    }

    default CompletableFuture<Collection<Arc>> getOutgoing(String fromCollection, TraversalFilter fromFilter,
                                                           TraversalFilter filter, @NonNull UserContext context) {
        return getOutgoing(fromCollection, fromFilter, filter, 1, context);
    }

    default CompletableFuture<Collection<Document>> getOutgoingVertices(String fromCollection, TraversalFilter fromFilter,
                                                                        TraversalFilter filter, int depth, @NonNull UserContext context) {
        // Distinct outgoing vertices in stream order; the overload below only supplies the depth.
        return streamOutgoingVertices(fromCollection, fromFilter, filter, depth, context)
                .thenApplyAsync(r -> r.collect(Collectors.toList()));
    }

    default CompletableFuture<Collection<Document>> getOutgoingVertices(String fromCollection, TraversalFilter fromFilter,
                                                                        TraversalFilter filter, @NonNull UserContext context) {
        return getOutgoingVertices(fromCollection, fromFilter, filter, 1, context);
    }

}
