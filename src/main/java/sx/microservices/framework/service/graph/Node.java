/*
 * Presents an adjacency map, from a node key to the arcs reached from it, as a tree that can be
 * walked from any node. Every Node built from a root shares the same map and direction and differs
 * only in its own arc, its parent's key and its parent arc; children are made on demand by leafs
 * and by the depth scan. scanByDepth gathers the reachable nodes per depth, and the ordered scans
 * and convert all start from that result, with convert nesting it back into a NodeTO tree. A
 * node's key comes from the end of its edge chosen by the direction, so only INBOUND and OUTBOUND
 * can be walked.
 */
package sx.microservices.framework.service.graph;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;
import io.micronaut.core.util.CollectionUtils;
import io.micronaut.core.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.model.dao.EdgeDocument;
import sx.microservices.framework.model.dto.NodeTO;
import sx.microservices.framework.service.graph.impl.GraphDirection;
import sx.microservices.framework.util.DocumentUtils;

public class Node {

    /**
     * Has no arc and an empty map, so its key comes out empty before the direction is checked,
     * isEmpty is true and convert returns NodeTO.EMPTY.
     */
    public static final Node EMPTY = new Node(GraphDirection.ANY, Collections.emptyMap(), null, "", null);

    private final GraphDirection direction;
    /**
     * Arcs keyed by the key of the node they hang from; this same map instance is handed to every
     * child node.
     */
    private final Map<String, List<Arc>> nodes;
    private final Arc value;
    private final String parentKey;
    private final Arc parent;

    Node(@NonNull GraphDirection direction, @NonNull Map<String, List<Arc>> nodes, Arc value, String parentKey,
         Arc parent) {
        this.direction = direction;
        this.nodes = nodes;
        this.value = value;
        this.parentKey = parentKey;
        this.parent = parent;
    }

    @JsonIgnore
    @NonNull
    public GraphDirection getDirection() {
        return direction;
    }

    @JsonIgnore
    public boolean isEmpty() {
        return CollectionUtils.isEmpty(nodes);
    }

    public Arc getValue() {
        return value;
    }

    @JsonIgnore
    @NonNull
    public String getNodeKey() {
        // A root with an arc is keyed by its own vertex id and collection, while every other node
        // uses the far end of its edge; the map's keys must follow the form DocumentUtils.asId
        // gives for the root to find its children.
        if (isRoot() && value != null)
            return DocumentUtils.asId(value.getVertex().getId(), value.getVertexCollection());

        return getKey(direction, value);
    }

    @JsonIgnore
    @Nullable
    public String getParentKey() {
        return parentKey;
    }

    @JsonIgnore
    public Document getParentVertex() {
        return parent == null ? null : parent.getVertex();
    }

    @JsonIgnore
    public boolean isRoot() {
        return StringUtils.isEmpty(parentKey);
    }

    public NodeTO convert() {
        return convert(a -> true);
    }

    public NodeTO convert(Predicate<Arc> predicate) {
        Map<Integer, List<Node>> map = scanByDepth(predicate);
        return convertInternal(map, this, 1);
    }

    private NodeTO convertInternal(Map<Integer, List<Node>> map, Node parent, int depth) {
        if (parent.getValue() == null) return NodeTO.EMPTY;

        String key = parent.getNodeKey();

        // Children at this depth are the nodes whose parent key equals this node's key, while a
        // root met here matches on its own key instead. Depth 0, where the starting node sits, is
        // never read, because the first call starts at 1.
        List<NodeTO> nodes = map.getOrDefault(depth, Collections.emptyList()).stream()
                .filter(n -> n.isRoot() ?
                        key.equals(n.getNodeKey()) :
                        key.equals(n.getParentKey()))
                .filter(n -> n.getValue() != null)
                .map(n -> convertInternal(map, n, depth + 1))
                .filter(NodeTO::isNotEmpty)
                .collect(Collectors.toList());

        return
                depth == 1 ? new NodeTO(true, direction, parent.getValue().getVertex(), nodes) :
                new NodeTO(parent.getValue().getVertex(), nodes);
    }

    @JsonProperty
    @NonNull
    public List<Node> leafs() {
        return leafs(a -> true);
    }

    @JsonIgnore
    @NonNull
    public List<Node> leafs(Predicate<Arc> predicate) {
        // Each matching arc becomes a child carrying this node's key as its parent key and this
        // node's arc as its parent.
        List<Arc> arcs = nodes.get(getNodeKey());
        if (CollectionUtils.isEmpty(arcs)) return Collections.emptyList();
        return arcs.stream()
                .filter(predicate)
                .map(a -> new Node(direction, nodes, a, getNodeKey(), value))
                .collect(Collectors.toList());
    }

    @JsonIgnore
    @NonNull
    public Stream<Arc> streamArcsOrdered() {
        return streamArcsOrdered(a -> true);
    }

    @JsonIgnore
    @NonNull
    public Stream<Arc> streamArcsOrdered(Predicate<Arc> predicate) {
        return scanOrdered(predicate).stream()
                .map(Node::getValue)
                .filter(Objects::nonNull);
    }

    @JsonIgnore
    @NonNull
    public List<Node> scanOrdered() {
        return scanOrdered(a -> true);
    }

    @JsonIgnore
    @NonNull
    public List<Node> scanOrdered(Predicate<Arc> predicate) {
        return scanByDepth(predicate)
                .values()
                .stream()
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    @JsonIgnore
    @NonNull
    public List<Node> scanOrderedReversed() {
        return scanOrderedReversed(a -> true);
    }

    @JsonIgnore
    @NonNull
    public List<Node> scanOrderedReversed(Predicate<Arc> predicate) {
        List<Node> flatten = scanByDepth(predicate)
                .values()
                .stream()
                .sequential()
                .flatMap(Collection::stream)
                .collect(Collectors.toList());

        Collections.reverse(flatten);

        return flatten;
    }

    @JsonIgnore
    @NonNull
    public Map<Integer, List<Node>> scanByDepth() {
        return scanByDepth(a -> true);
    }

    @JsonIgnore
    @NonNull
    public Map<Integer, List<Node>> scanByDepth(Predicate<Arc> predicate) {
        // Keys already expanded; a key is walked only once even if several arcs lead to it, which
        // keeps cycles in the graph from recursing forever.
        Set<String> scanned = new HashSet<>(nodes.size());
        Map<Integer, List<Node>> results = new HashMap<>(nodes.size());

        // The predicate also sees this node's own arc, which is null for a node without one, so a
        // predicate that dereferences its argument must allow for null.
        if (predicate.test(value)) results.put(0, List.of(this));

        scanned.add(getNodeKey());
        scanRecursionInternal(getNodeKey(), 1, scanned, results, predicate, value);

        return results;
    }

    private void scanRecursionInternal(String parentKey, int depth, Set<String> scanned,
                                       Map<Integer, List<Node>> results, Predicate<Arc> predicate,
                                       Arc parentArc) {
        List<Arc> leafs = nodes.get(parentKey);
        if (CollectionUtils.isEmpty(leafs)) return;

        /*
         * Loop pushes all nodes for the specific depth. Therefore all nodes with the specific
         * depth captured in sequence
         */
        leafs.forEach(a -> {
            // The predicate only decides which nodes are recorded; the second loop below still
            // walks on through arcs it rejected.
            if (predicate.test(a)) {
                List<Node> nodesOnDepth = results.computeIfAbsent(depth, k -> new ArrayList<>());
                Node node = new Node(direction, nodes, a, parentKey, parentArc);
                nodesOnDepth.add(node);
            }
        });

        /*
         * Loop recursively go to the next depth until it reached end of edges
         */
        leafs.forEach(a -> {
            // Recursion is depth first, so a key reached by several paths is expanded below
            // whichever path comes first in list order, not necessarily the shallowest. Example,
            // OUTBOUND: root R has arcs to A then B, and A has an arc to B. Depth 1 records R-A
            // and R-B, then recursing into A records A-B at depth 2 and expands B at depth 3. When
            // the loop reaches B again it is already scanned, so in convert B's children hang only
            // under A-B, not under R-B.
            String key = getKey(direction, a);

            if (StringUtils.isNotEmpty(key) && scanned.add(key)) {
                scanRecursionInternal(key, depth + 1, scanned, results, predicate, a);
            }
        });
    }

    /*
     * Key of the edge end that the traversal direction leads to, or empty when the arc has no edge
     */
    private String getKey(@NonNull GraphDirection direction, Arc arc) {
        if (arc == null || arc.getEdge().isEmpty()) return "";

        EdgeDocument edge = arc.getEdge().get();

        return switch (direction) {
            // INBOUND walks against the edges, so the next key is the edge's from end, while
            // OUTBOUND walks along them to the to end.
            case INBOUND -> edge.getFrom();
            case OUTBOUND -> edge.getTo();
            default -> throw new UnsupportedOperationException("Graph direction not supported!");
        };
    }
}
