/*
 * Declares asynchronous traversals that stream the arcs found from a source given by a collection
 * name and a filter, narrowed by a second filter and a depth, in all, incoming and outgoing
 * variants. Implementations supply only the three methods taking a depth; every other method is a
 * default that sets the depth to 1 or maps the arcs to their vertices. Overriding one of the three
 * primary methods therefore changes all of its overloads.
 */
package sx.microservices.framework.service.graph;

import io.micronaut.core.annotation.NonNull;

import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import sx.microservices.framework.model.dao.Document;
import sx.microservices.registry.handlers.security.UserContext;

public interface SourceStreamTraversal {

    /**
     * The future holds a stream that has not been consumed yet and, like any Java stream, can be
     * consumed only once; SourceTraversal's get methods collect it into a list for repeated use.
     */
    CompletableFuture<Stream<Arc>> streamAll(String fromCollection, TraversalFilter fromFilter, TraversalFilter filter,
                                             int depth, @NonNull UserContext context);

    /**
     * Shorthand for a depth of 1; each method below without a depth parameter follows the same
     * pattern.
     */
    default CompletableFuture<Stream<Arc>> streamAll(String fromCollection, TraversalFilter fromFilter, TraversalFilter filter,
                                                     @NonNull UserContext context) {
        return streamAll(fromCollection, fromFilter, filter, 1, context);
    }

    /**
     * The stream is lazy, so the async stage only assembles the map and distinct steps, and these
     * run when the caller consumes it. distinct relies on Document equality, so a vertex reached
     * through several arcs appears once.
     */
    default CompletableFuture<Stream<Document>> streamAllVertices(String fromCollection, TraversalFilter fromFilter,
                                                                  TraversalFilter filter, int depth, @NonNull UserContext context) {
        return streamAll(fromCollection, fromFilter, filter, depth, context)
                .thenApplyAsync(r -> r.map(Arc::getVertex).distinct());
    }

    default CompletableFuture<Stream<Document>> streamAllVertices(String fromCollection, TraversalFilter fromFilter,
                                                                  TraversalFilter filter, @NonNull UserContext context) {
        return streamAllVertices(fromCollection, fromFilter, filter, 1, context);
    }

    CompletableFuture<Stream<Arc>> streamIncoming(String fromCollection, TraversalFilter fromFilter, TraversalFilter filter,
                                                  int depth, @NonNull UserContext context);

    default CompletableFuture<Stream<Arc>> streamIncoming(String fromCollection, TraversalFilter fromFilter, TraversalFilter filter,
                                                          @NonNull UserContext context) {
        return streamIncoming(fromCollection, fromFilter, filter, 1, context);
    }

    /**
     * Projects the incoming arcs exactly as streamAllVertices projects all arcs, so duplicates are
     * removed in the same way.
     */
    default CompletableFuture<Stream<Document>> streamIncomingVertices(String fromCollection, TraversalFilter fromFilter,
                                                                       TraversalFilter filter, int depth, @NonNull UserContext context) {
        return streamIncoming(fromCollection, fromFilter, filter, depth, context)
                .thenApplyAsync(r -> r.map(Arc::getVertex).distinct());
    }

    default CompletableFuture<Stream<Document>> streamIncomingVertices(String fromCollection, TraversalFilter fromFilter,
                                                                       TraversalFilter filter, @NonNull UserContext context) {
        return streamIncomingVertices(fromCollection, fromFilter, filter, 1, context);
    }

    CompletableFuture<Stream<Arc>> streamOutgoing(String fromCollection, TraversalFilter fromFilter, TraversalFilter filter,
                                                  int depth, @NonNull UserContext context);

    default CompletableFuture<Stream<Arc>> streamOutgoing(String fromCollection, TraversalFilter fromFilter, TraversalFilter filter,
                                                          @NonNull UserContext context) {
        return streamOutgoing(fromCollection, fromFilter, filter, 1, context);
    }

    /**
     * A vertex reached through several outgoing arcs is returned once, by the same distinct step.
     */
    default CompletableFuture<Stream<Document>> streamOutgoingVertices(String fromCollection, TraversalFilter fromFilter,
                                                                       TraversalFilter filter, int depth, @NonNull UserContext context) {
        return streamOutgoing(fromCollection, fromFilter, filter, depth, context)
                .thenApplyAsync(r -> r.map(Arc::getVertex).distinct());
    }

    default CompletableFuture<Stream<Document>> streamOutgoingVertices(String fromCollection, TraversalFilter fromFilter,
                                                                       TraversalFilter filter, @NonNull UserContext context) {
        return streamOutgoingVertices(fromCollection, fromFilter, filter, 1, context);
    }

}
