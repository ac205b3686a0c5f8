/*
 * Seeds the team graph once into a shared context, then checks EdgeService, Traversal,
 * SourceTraversal and TraversalUtils against it. By the assertions, ann, bob and cid link to red
 * through the fields coach, fans and team, red links to blue, and blue links to green. The edge
 * test adds a coach link from bob to green and removes it again by its end, so when it passes the
 * other tests see the seeded graph whatever order they run in.
 */
package sx.microservices.framework.service.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sx.microservices.framework.support.TeamGraph.USER;

import io.micronaut.context.ApplicationContext;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sx.microservices.framework.error.ParameterException;
import sx.microservices.framework.model.Link;
import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.model.dao.EdgeDocument;
import sx.microservices.framework.model.dto.NodeTO;
import sx.microservices.framework.support.ArangoStandIn;
import sx.microservices.framework.support.TestDocuments;
import sx.microservices.framework.support.TeamGraph;

/**
 * Edges, traversals and the graphs restored from their arcs, over the documents of TeamGraph.
 */
class GraphTraversalTest {

    private static ApplicationContext context;
    /**
     * These beans are fetched once, after seeding, and shared by all tests.
     */
    private static Traversal traversal;
    private static SourceTraversal source;

    @BeforeAll
    static void start() throws Exception {
        context = ArangoStandIn.start(Map.of());
        TeamGraph.seed(context);
        traversal = context.getBean(Traversal.class);
        source = context.getBean(SourceTraversal.class);
    }

    @AfterAll
    static void stop() {
        context.close();
    }

    @Test
    void edgeServiceSavesHidesAndDeletesOneLink() throws Exception {
        EdgeService edges = context.getBean(EdgeService.class);
        Document green = TestDocuments.doc("Team", "green");
        // An INCOMING link on green named coach: the member bob is the source of the edge and
        // green its target.
        Link coach = new Link().setField("coach").setSchema("Member").setLinkType(Link.LinkType.INCOMING).setValue("bob");

        EdgeDocument built = edges.build(green, coach);
        // The id joins the source schema and key, the field, then the target schema and key,
        // giving member-bob-coach-team-green; from and to are collection/key handles.
        assertEquals(List.of("member-bob-coach-team-green", "member/bob", "team/green"),
                List.of(built.getId(), built.getFrom(), built.getTo()));

        assertTrue(edges.save(green, coach, USER).get());
        // Saving the same link a second time still completes with true.
        assertTrue(edges.save(green, coach, USER).get());
        // At depth 1 green's incoming vertices are blue, from the seed, and bob, through the new
        // edge.
        assertEquals(Set.of("blue", "bob"), set(traversal.getIncomingVertices("green", "team", TraversalFilter.create(), 1, USER)));

        // deleteHide keeps the edge but marks it hidden: getIncoming still returns it, while the
        // traversal below skips it and finds only blue.
        assertTrue(edges.deleteHide(green, coach, USER).get());
        assertTrue(edges.getIncoming("green", "team", USER).get().stream()
                .filter(e -> "coach".equals(e.getField())).allMatch(EdgeDocument::isHidden));
        assertEquals(List.of("blue"), ids(traversal.getIncomingVertices("green", "team", TraversalFilter.create(), 1, USER)));

        // delete removes the edge itself, so getAll on green is back to the single seeded edge
        // from blue, and green has no outgoing edges.
        assertTrue(edges.delete(green, coach, USER).get());
        assertEquals(List.of("team/blue"), edges.getAll("green", "team", USER).get().stream()
                .map(EdgeDocument::getFrom).collect(Collectors.toList()));
        assertTrue(edges.getOutgoing("green", "team", USER).get().isEmpty());
    }

    @Test
    void traversalsFollowDirectionDepthAndFilters() throws Exception {
        // Outgoing from red to depth 2 reaches blue and then green; red itself is not returned.
        assertEquals(Set.of("blue", "green"), set(traversal.getOutgoingVertices("red", "team", TraversalFilter.create(), 2, USER)));
        // Red's three incoming edges come from ann, bob and cid.
        assertEquals(3L, traversal.countIncoming("red", "team", TraversalFilter.create(), 1, USER).get());
        // Filtering by link field keeps the coach and team edges and drops bob's fans edge.
        assertEquals(Set.of("ann", "cid"), set(traversal.getAllVertices("red", "team",
                TraversalFilter.create().filterByLinkFields("coach", "team"), 1, USER)));
        assertEquals(Set.of("blue", "green"), set(traversal.getAllVertices("red", "team",
                TraversalFilter.create().filterByCollections("team"), 2, USER)));
        // Members only, rank above 1, sorted by rank descending: cid ranks above bob, and ann is
        // removed by the rank condition.
        TraversalFilter members = TraversalFilter.create().filterBySchemas("Member").filterByRsql("rank=gt=1").sort("-rank");
        assertEquals(List.of("cid", "bob"), ids(traversal.getAllVertices("red", "team", members, 1, USER)));
        // paging(2, 1) is the second page of one record, which is bob in the sorted list above.
        assertEquals(List.of("bob"), ids(traversal.getAllVertices("red", "team", members.paging(2, 1), 1, USER)));

        // In both directions to depth 3, green reaches every other seeded vertex; the start vertex
        // is left out.
        assertEquals(Set.of("blue", "red", "ann", "bob", "cid"), set(traversal.getAllVertices("green", "team",
                TraversalFilter.create(), 3, USER)));
        // With pruning on rivals only blue is returned, so the walk goes no further than the first
        // vertex it reaches.
        assertEquals(Set.of("blue"), set(traversal.getAllVertices("green", "team",
                TraversalFilter.create().pruneByLinkFields("rivals"), 3, USER)));
        // Only Team vertices are returned; the members, which hang off red, are left out.
        assertEquals(Set.of("blue", "red"), set(traversal.getAllVertices("green", "team",
                TraversalFilter.create().onlySchemas("Team"), 3, USER)));
        // The shortest path to member ann comes back target first (ann, red, blue, then the start
        // green) and spans three edges even though the depth given is 1.
        assertEquals(List.of("ann", "red", "blue", "green"), ids(traversal.getAllVertices("green", "team",
                TraversalFilter.create().shortest("ann", "member"), 1, USER)));
        // A depth of 0 is refused with ParameterException, thrown by the call itself and not
        // through the future.
        assertThrows(ParameterException.class, () -> traversal.countAll("red", "team", TraversalFilter.create(), 0, USER));
    }

    @Test
    void sourceTraversalsStartFromEveryMatchingDocument() throws Exception {
        TraversalFilter redAndBlue = TraversalFilter.create().filterByRsql("id=in=(red,blue)");
        // The traversal starts from each team matching the RSQL: red's three incoming edges plus
        // blue's one, from red, give 4.
        assertEquals(4L, source.countIncoming("team", redAndBlue, TraversalFilter.create(), USER).get());
        TraversalFilter green = TraversalFilter.create().filterByRsql("id==green");
        // Pruning applies to Team documents whose name is Blue, so the walk from green stops at
        // blue.
        assertEquals(Set.of("blue"), set(source.getAllVertices("team", green,
                TraversalFilter.create().pruneSchemaByRsql("Team", "name==Blue"), 3, USER)));
        // An empty RSQL prunes nothing, giving the same set as the unpruned depth-3 walk from
        // green.
        assertEquals(Set.of("blue", "red", "ann", "bob", "cid"), set(source.getAllVertices("team", green,
                TraversalFilter.create().pruneSchemaByRsql("Team", ""), 3, USER)));
        assertEquals(List.of("ann", "red", "blue", "green"), ids(source.getAllVertices("team", green,
                TraversalFilter.create().shortest("ann", "member"), 1, USER)));
    }

    @Test
    void arcsAreRestoredIntoNestedNodes() throws Exception {
        // The incoming arcs of green to depth 3 are rebuilt without green, so blue becomes the top
        // node and red's three members hang under red.
        Node incoming = TraversalUtils.restoreIncomingGraph(
                traversal.getIncoming("green", "team", TraversalFilter.create(), 3, USER).get());
        assertEquals("blue[red[ann bob cid]]", tree(incoming.convert()));

        // includeRootVertex adds red itself, which convert marks as the root.
        NodeTO outgoing = TraversalUtils.restoreOutgoingGraph(traversal.getOutgoing("red", "team",
                TraversalFilter.create().includeRootVertex(), 3, USER).get()).convert();
        assertEquals("red[blue[green]]", tree(outgoing));
        assertTrue(outgoing.getRoot());
        // From ann, without the root vertex, the outgoing tree starts at red, the one target of
        // ann's edge.
        assertEquals("red[blue[green]]", tree(TraversalUtils.restoreOutgoingGraph(
                traversal.getOutgoing("ann", "member", TraversalFilter.create(), 3, USER).get()).convert()));
    }

    private static String tree(NodeTO node) {
        // Renders a node as id[children], with the children sorted so that the string does not
        // depend on the order getLeafs returns them in.
        String leafs = node.getLeafs().stream().map(GraphTraversalTest::tree).sorted().collect(Collectors.joining(" "));
        return node.getValue().getId() + (leafs.isEmpty() ? "" : "[" + leafs + "]");
    }

    private static List<String> ids(CompletableFuture<Collection<Document>> documents) throws Exception {
        // Keeps the order of the result, for assertions on sorting, paging and paths.
        return documents.get().stream().map(Document::getId).collect(Collectors.toList());
    }

    private static Set<String> set(CompletableFuture<Collection<Document>> documents) throws Exception {
        // Used for traversals whose result order is not asserted.
        return Set.copyOf(ids(documents));
    }
}
