package sx.microservices.framework.service.graph;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.util.CollectionUtils;
import io.micronaut.core.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import sx.microservices.framework.error.NotFoundException;
import sx.microservices.framework.model.dao.EdgeDocument;
import sx.microservices.framework.model.dao.EntityEdge;
import sx.microservices.framework.service.graph.impl.GraphDirection;
import sx.microservices.framework.util.DocumentUtils;

/**
 * Rebuilds a graph from a flat list of traversal results. Each Arc holds a vertex and, optionally,
 * an edge. An arc without an edge is treated as the start vertex.
 */
public class TraversalUtils {

    private TraversalUtils() {
    }

    /**
     * Restore incoming graph.
     * @param arcs collection of {Vertex, {inbound edge}}
     * @return graph (map key/value: {{node id}: {list of bounded nodes}})
     */
    public static Node restoreIncomingGraph(final Collection<Arc> arcs) {
        return restoreGraph(arcs, GraphDirection.INBOUND);
    }

    /**
     * Restore outgoing graph.
     * @param arcs collection of {Vertex, {outgoing edge}}
     * @return graph (map key/value: {{node id}: {list of bounded nodes}})
     */
    public static Node restoreOutgoingGraph(final Collection<Arc> arcs) {
        return restoreGraph(arcs, GraphDirection.OUTBOUND);
    }

    private static Node restoreGraph(final Collection<Arc> arcs, @NonNull final GraphDirection direction) {
        if (CollectionUtils.isEmpty(arcs)) {
            return Node.EMPTY;
        }
        // Groups edges by their from id. Edges with an empty from are left out.
        final Map<String, List<EdgeDocument>> edgeMap = arcs.stream()
                .filter(a -> a.getEdge().isPresent())
                .map(a -> a.getEdge().get())
                .filter(e -> StringUtils.isNotEmpty(e.getFrom()))
                .collect(Collectors.groupingBy(EntityEdge::getFrom));

        // An edge-less arc, if present, becomes the root.
        final Optional<Arc> rootVertex = arcs.stream()
                .filter(a -> a.getEdge().isEmpty())
                .findFirst();
        if (rootVertex.isPresent()) {
            final Arc arc = rootVertex.get();
            final String vertexCollection = arc.getVertexCollection();
            return restoreGraph(arc.getVertex().getId(), vertexCollection, arcs, direction);
        }

        // Otherwise, for inbound the root edge is the first edge whose to is not the from of any
        // edge, and its from is the root; for outbound it is the first edge whose from is not the
        // to of any edge, and its to is the root. If no such edge exists, this throws
        // NotFoundException.
        final boolean inbound = GraphDirection.INBOUND.equals(direction);
        final Set<String> targets = arcs.stream()
                .filter(a -> a.getEdge().isPresent())
                .map(a -> a.getEdge().get().getTo())
                .collect(Collectors.toSet());
        final EdgeDocument root = arcs.stream()
                .filter(a -> a.getEdge().isPresent())
                .map(a -> a.getEdge().get())
                .filter(e -> inbound ? !edgeMap.containsKey(e.getTo()) : !targets.contains(e.getFrom()))
                .filter(e -> StringUtils.isNotEmpty(e.getFrom()))
                .findFirst()
                .orElseThrow(() -> new NotFoundException("Root edge not found!"));

        final String rootCollection = inbound ? root.getFromCollection() : root.getToCollection();
        if (StringUtils.isEmpty(rootCollection)) {
            throw new IllegalArgumentException("Edge collection is empty!");
        }

        return restoreGraph(inbound ? root.getFromId() : root.getToId(), rootCollection, arcs, direction);
    }

    /**
     * Restore incoming graph.
     * @param id root document
     * @param collection collection
     * @param arcs collection of {Vertex, {inbound edge}}
     * @return graph (map key/value: {{node id}: {list of bounded nodes}})
     */
    public static Node restoreIncomingGraph(@NonNull final String id, @NonNull final String collection, final Collection<Arc> arcs) {
        return restoreGraph(id, collection, arcs, GraphDirection.INBOUND);
    }

    /**
     * Restore outgoing graph.
     * @param id root document
     * @param collection collection
     * @param arcs collection of {Vertex, {outgoing edge}}
     * @return graph (map key/value: {{node id}: {list of bounded nodes}})
     */
    public static Node restoreOutgoingGraph(@NonNull final String id, @NonNull final String collection, final Collection<Arc> arcs) {
        return restoreGraph(id, collection, arcs, GraphDirection.OUTBOUND);
    }

    private static Node restoreGraph(@NonNull final String id,
                                     @NonNull final String collection,
                                     final Collection<Arc> arcs,
                                     final GraphDirection direction) {
        if (CollectionUtils.isEmpty(arcs)) {
            return Node.EMPTY;
        }
        // Among arcs for the given vertex, one that carries an edge is preferred. The edge-less
        // arc is used only when no other arc matches. No match throws IllegalArgumentException.
        final Arc root = arcs.stream()
                .filter(a -> {
                    final String vertexCollection = a.getVertexCollection();
                    return a.getVertex().getId().equals(id) && vertexCollection.equals(collection);
                })
                .min((a1, a2) -> {
                    if (a1.getEdge().isPresent() && a2.getEdge().isPresent()) {
                        return 0;
                    }
                    return a1.getEdge().isPresent() ? -1 : 1;
                })
                .orElseThrow(() -> new IllegalArgumentException("Root vertex not found!"));

        final String rootKey = DocumentUtils.asId(id, collection);
        final Predicate<Arc> predicate = buildPredicate(rootKey, direction);
        // The edge check must run before the predicate, because the predicate calls get() on the
        // edge unchecked.
        final List<Arc> leafs = arcs.stream()
                .filter(a -> a.getEdge().isPresent())
                .filter(predicate)
                .collect(Collectors.toList());

        final Map<String, List<Arc>> graph = new HashMap<>(arcs.size());
        // Stores a copy because restore appends to the list for rootKey when a path returns to the
        // root. Appending to the leafs list itself would break the forEach over it.
        graph.put(rootKey, new ArrayList<>(leafs));
        leafs.forEach(l -> restore(graph, l, arcs, direction));

        // Only the map is copied. The adjacency lists inside stay mutable ArrayLists.
        return new Node(direction, Map.copyOf(graph), root, null, null);
    }

    private static void restore(@NonNull final Map<String, List<Arc>> graph,
                                @NonNull final Arc node,
                                final Collection<Arc> arcs,
                                @NonNull final GraphDirection direction) {
        // An edge-less arc has no neighbour to follow.
        if (node.getEdge().isEmpty()) {
            return;
        }
        final EdgeDocument edge = node.getEdge().get();
        // Inbound edges are followed back to their from side, outbound edges on to their to side.
        final String key = GraphDirection.INBOUND.equals(direction) ? edge.getFrom() : edge.getTo();

        final Predicate<Arc> predicate = buildPredicate(key, direction);

        final List<Arc> leafs = arcs.stream()
                .filter(a -> a.getEdge().isPresent())
                .filter(predicate)
                .collect(Collectors.toList());

        final List<Arc> list = graph.computeIfAbsent(key, k -> new ArrayList<>());
        for (final Arc leaf : leafs) {
            // The contains check, based on Arc.equals, stops cycles and repeated arcs. Recursion
            // depth grows with the longest path, so very deep chains can overflow the stack.
            if (leaf.getEdge().isPresent() && !list.contains(leaf)) {
                list.add(leaf);
                restore(graph, leaf, arcs, direction);
            }
        }
    }

    private static Predicate<Arc> buildPredicate(@NonNull final String key, @NonNull final GraphDirection type) {
        switch (type) {
            case INBOUND:
                // Assumes the edge is present. A null key throws NullPointerException.
                return a -> key.equals(a.getEdge().get().getTo());
            case OUTBOUND:
                return a -> key.equals(a.getEdge().get().getFrom());
            default:
                // Any direction other than INBOUND or OUTBOUND is rejected.
                throw new UnsupportedOperationException("Operation is not supported!");
        }
    }

}
