/*
 * Pairs a vertex document and the name of its collection with the edge it was reached through,
 * which may be null, and tells which end of that edge the vertex occupies. Jackson is told to
 * ignore the direction flags and the edge getter, which leaves the collection name and the vertex
 * as the serialised getters. Equality and hashing look at the vertex and edge only, so two arcs
 * that differ just in collection name are equal.
 */
package sx.microservices.framework.service.graph;

import com.fasterxml.jackson.annotation.JsonIgnore;

import io.micronaut.core.annotation.NonNull;

import java.util.Objects;
import java.util.Optional;

import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.model.dao.EdgeDocument;

public class Arc {

    private final String vertexCollection;
    private final Document vertex;
    private final EdgeDocument edge;

    public Arc(String vertexCollection, @NonNull Document vertex, EdgeDocument edge) {
        this.vertexCollection = vertexCollection;
        this.vertex = vertex;
        this.edge = edge;
    }

    /*
     * True when the vertex declares a link for the edge's field and sits on the side
     * of the edge that matches the link's direction
     */
    @JsonIgnore
    public boolean isEdgeFromVertex() {
        return vertex.getAllLinks().stream()
                .filter(l -> l.getField().equals(edge.getField()))
                .anyMatch(l -> l.isOutgoing() ? vertex.getId().equals(edge.getFromId())
                        : vertex.getId().equals(edge.getToId()));
    }

    @JsonIgnore
    public boolean isIncoming() {
        // A self-loop edge, whose from and to ids both equal the vertex id, makes both this and
        // isOutgoing true.
        return vertex.getId().equals(edge.getToId());
    }

    @JsonIgnore
    public boolean isOutgoing() {
        return vertex.getId().equals(edge.getFromId());
    }

    @NonNull
    public String getVertexCollection() {
        return vertexCollection;
    }

    @NonNull
    public Document getVertex() {
        return vertex;
    }

    @JsonIgnore
    @NonNull
    public Optional<EdgeDocument> getEdge() {
        return Optional.ofNullable(edge);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Arc arc = (Arc) o;
        return Objects.equals(vertex, arc.vertex) && Objects.equals(edge, arc.edge);
    }

    @Override
    public int hashCode() {
        return Objects.hash(vertex, edge);
    }

}
