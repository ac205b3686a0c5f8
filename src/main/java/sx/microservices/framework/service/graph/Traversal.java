/*
 * Defines an asynchronous graph traversal API that starts from a vertex given by id and
 * collection. The count methods return future counts, and the get methods collect the matching
 * stream methods of StreamTraversal into lists. Every call carries a TraversalFilter, a max value
 * and a non-null UserContext. Each three-argument overload fills in TraversalFilter.empty() and
 * MIN, so an implementation only has to supply the three count methods and the inherited stream
 * methods. The get methods only adapt: they wait for the stream future and collect its elements in
 * encounter order.
 */
package sx.microservices.framework.service.graph;

import io.micronaut.core.annotation.NonNull;

import java.util.Collection;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import sx.microservices.framework.model.dao.Document;
import sx.microservices.registry.handlers.security.UserContext;

public interface Traversal extends StreamTraversal {

    int MAX = 1000;
    /**
     * Default max for every three-argument overload in this interface: each of them passes 1.
     */
    int MIN = 1;

    /**
     * Counting needs its own implementation; no default here derives it from streamAll. The filter
     * narrows the traversal and max bounds it.
     */
    CompletableFuture<Long> countAll(String id,
                                     String collection,
                                     TraversalFilter filter,
                                     int max,
                                     @NonNull UserContext auth);

    /**
     * Passes the shared TraversalFilter.empty() instance, so an implementation must not call its
     * setters, or every later default call would inherit that change.
     */
    default CompletableFuture<Long> countAll(final String id,
                                             final String collection,
                                             @NonNull final UserContext auth) {
        return countAll(id, collection, TraversalFilter.empty(), MIN, auth);
    }

    /**
     * Incoming counterpart of countAll, with the same filter, max and auth contract, left to each
     * implementation.
     */
    CompletableFuture<Long> countIncoming(String id,
                                          String collection,
                                          TraversalFilter filter,
                                          int max,
                                          @NonNull UserContext auth);

    default CompletableFuture<Long> countIncoming(final String id,
                                                  final String collection,
                                                  @NonNull final UserContext auth) {
        return countIncoming(id, collection, TraversalFilter.empty(), MIN, auth);
    }

    /**
     * Outgoing counterpart of countAll, with the same filter, max and auth contract, left to each
     * implementation.
     */
    CompletableFuture<Long> countOutgoing(String id,
                                          String collection,
                                          TraversalFilter filter,
                                          int max,
                                          @NonNull UserContext auth);

    default CompletableFuture<Long> countOutgoing(final String id,
                                                  final String collection,
                                                  @NonNull final UserContext auth) {
        return countOutgoing(id, collection, TraversalFilter.empty(), MIN, auth);
    }

    /**
     * Materialises streamAll into a List once the stream future completes. The collecting step
     * runs through thenApplyAsync, so it uses the future's default asynchronous executor. If the
     * stream future fails, the returned future completes exceptionally too.
     */
    default CompletableFuture<Collection<Arc>> getAll(final String id,
                                                      final String collection,
                                                      final TraversalFilter filter,
                                                      final int max,
                                                      @NonNull final UserContext auth) {
        return streamAll(id, collection, filter, max, auth)
                .thenApplyAsync(r -> r.collect(Collectors.toList()));
    }

    /**
     * Shortcut with an empty filter and max of 1, for example getAll("42", "users", auth) becomes
     * getAll("42", "users", empty, 1, auth).
     */
    default CompletableFuture<Collection<Arc>> getAll(final String id,
                                                      final String collection,
                                                      @NonNull final UserContext auth) {
        return getAll(id, collection, TraversalFilter.empty(), MIN, auth);
    }

    /**
     * Same collecting pattern as getAll, but over the vertex documents from streamAllVertices
     * instead of Arc pairs.
     */
    default CompletableFuture<Collection<Document>> getAllVertices(final String id,
                                                                   final String collection,
                                                                   final TraversalFilter filter,
                                                                   final int max,
                                                                   @NonNull final UserContext auth) {
        return streamAllVertices(id, collection, filter, max, auth)
                .thenApplyAsync(r -> r.collect(Collectors.toList()));
    }

    default CompletableFuture<Collection<Document>> getAllVertices(final String id,
                                                                   final String collection,
                                                                   @NonNull final UserContext auth) {
        return getAllVertices(id, collection, TraversalFilter.empty(), MIN, auth);
    }

    /**
     * Collects streamIncoming into a List on the default asynchronous executor. Arcs keep the
     * order in which the stream yields them.
     */
    default CompletableFuture<Collection<Arc>> getIncoming(final String id,
                                                           final String collection,
                                                           final TraversalFilter filter,
                                                           final int max,
                                                           @NonNull final UserContext auth) {
        return streamIncoming(id, collection, filter, max, auth)
                .thenApplyAsync(r -> r.collect(Collectors.toList()));
    }

    default CompletableFuture<Collection<Arc>> getIncoming(final String id,
                                                           final String collection,
                                                           @NonNull final UserContext auth) {
        return getIncoming(id, collection, TraversalFilter.empty(), MIN, auth);
    }

    /**
     * Collects the incoming vertex documents from streamIncomingVertices into a List,
     * asynchronously like the other vertex getters.
     */
    default CompletableFuture<Collection<Document>> getIncomingVertices(final String id,
                                                                        final String collection,
                                                                        final TraversalFilter filter,
                                                                        final int max,
                                                                        @NonNull final UserContext auth) {
        return streamIncomingVertices(id, collection, filter, max, auth)
                .thenApplyAsync(r -> r.collect(Collectors.toList()));
    }

    default CompletableFuture<Collection<Document>> getIncomingVertices(final String id,
                                                                        final String collection,
                                                                        @NonNull final UserContext auth) {
        return getIncomingVertices(id, collection, TraversalFilter.empty(), MIN, auth);
    }

    /**
     * Collects streamOutgoing into a List with thenApply rather than thenApplyAsync. The
     * collecting therefore runs on the thread that completes the stream future, or on the calling
     * thread if that future is already done.
     */
    default CompletableFuture<Collection<Arc>> getOutgoing(final String id,
                                                           final String collection,
                                                           final TraversalFilter filter,
                                                           final int max,
                                                           @NonNull final UserContext auth) {
        return streamOutgoing(id, collection, filter, max, auth)
                .thenApply(r -> r.collect(Collectors.toList()));
    }

    default CompletableFuture<Collection<Arc>> getOutgoing(final String id,
                                                           final String collection,
                                                           @NonNull final UserContext auth) {
        return getOutgoing(id, collection, TraversalFilter.empty(), MIN, auth);
    }

    /**
     * Collects the outgoing vertex documents from streamOutgoingVertices into a List on the
     * default asynchronous executor.
     */
    default CompletableFuture<Collection<Document>> getOutgoingVertices(final String id,
                                                                        final String collection,
                                                                        final TraversalFilter filter,
                                                                        final int max,
                                                                        @NonNull final UserContext auth) {
        return streamOutgoingVertices(id, collection, filter, max, auth)
                .thenApplyAsync(r -> r.collect(Collectors.toList()));
    }

    default CompletableFuture<Collection<Document>> getOutgoingVertices(final String id,
                                                                        final String collection,
                                                                        @NonNull final UserContext auth) {
        return getOutgoingVertices(id, collection, TraversalFilter.empty(), MIN, auth);
    }

}
