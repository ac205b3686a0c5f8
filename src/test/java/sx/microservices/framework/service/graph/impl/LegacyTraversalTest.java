/*
 * Starts a context with the legacy traversal, legacy edge id and cluster settings turned on, seeds
 * the team graph, and checks that the edge and traversal beans are the legacy implementations. The
 * same traversal and pruning queries as in GraphTraversalTest give the same vertices here. The
 * single test also expands member links through find and paging.
 */
package sx.microservices.framework.service.graph.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static sx.microservices.framework.support.TeamGraph.USER;

import io.micronaut.context.ApplicationContext;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.model.dao.EdgeDocument;
import sx.microservices.framework.service.graph.EdgeService;
import sx.microservices.framework.service.graph.SourceTraversal;
import sx.microservices.framework.service.graph.Traversal;
import sx.microservices.framework.service.graph.TraversalFilter;
import sx.microservices.framework.service.registry.StorageRegistry;
import sx.microservices.framework.storage.Storage;
import sx.microservices.framework.support.ArangoStandIn;
import sx.microservices.framework.support.TeamGraph;
import sx.microservices.framework.util.ExpandUtils;

/**
 * The deprecated edge ids and traversals, switched on by settings, over the documents of TeamGraph.
 */
class LegacyTraversalTest {

    private static ApplicationContext context;

    @BeforeAll
    static void start() throws Exception {
        // These settings apply only to this context; the other graph tests start their own
        // contexts without them.
        context = ArangoStandIn.start(Map.of("registry.storage.traversal.legacy.enabled", true,
                "registry.storage.legacy-edge-id-enabled", true, "registry.database.cluster-enabled", true));
        TeamGraph.seed(context);
    }

    @AfterAll
    static void stop() {
        context.close();
    }

    @Test
    void legacyEdgesAndTraversalsServeLinksAndExpand() throws Exception {
        EdgeService edges = context.getBean(EdgeService.class);
        assertInstanceOf(LegacyArangoEdgeService.class, edges);
        // Legacy edge ids leave out the schemas and join the source key, the field and the target
        // key, as in ann-coach-red.
        assertEquals(Set.of("ann-coach-red", "bob-fans-red", "cid-team-red", "red-rivals-blue"),
                edges.getAll("red", "team", USER).get().stream().map(EdgeDocument::getId).collect(Collectors.toSet()));

        Traversal traversal = context.getBean(Traversal.class);
        assertInstanceOf(LegacyHierarchyTraversal.class, traversal);
        // At depth 1, in both directions, red's neighbours are its three members and blue, the
        // same four that getAll and countAll report.
        assertEquals(Set.of("ann", "bob", "cid", "blue"), ids(traversal.getAllVertices("red", "team", TraversalFilter.create(), 1, USER).get()));
        assertEquals(4, traversal.getAll("red", "team", TraversalFilter.create(), 1, USER).get().size());
        assertEquals(4L, traversal.countAll("red", "team", TraversalFilter.create(), 1, USER).get());

        SourceTraversal source = context.getBean(SourceTraversal.class);
        assertInstanceOf(LegacyHierarchySourceTraversal.class, source);
        TraversalFilter green = TraversalFilter.create().filterByRsql("id==green");
        // Pruning on Team documents named Blue stops the walk from green at blue, as it does with
        // the default source traversal.
        assertEquals(Set.of("blue"), ids(source.getAllVertices("team", green,
                TraversalFilter.create().pruneSchemaByRsql("Team", "name==Blue"), 3, USER).get()));
        assertEquals(Set.of("blue", "red", "ann", "bob", "cid"), ids(source.getAllVertices("team", green,
                TraversalFilter.create().pruneSchemaByRsql("Team", ""), 3, USER).get()));

        Storage<Document> members = context.getBean(StorageRegistry.class).findOrThrow("Member");
        // Expanding team on cid resolves cid's team link to the Team document red.
        Document red = (Document) members.find("cid", null, ExpandUtils.getExpand(List.of("team")), USER).get()
                .orElseThrow().getExpand("team");
        assertEquals("red", red.getId());
        // This reads page 1 with up to 10 members sorted by name ascending, and the nested expand
        // team.coach follows two links for each member.
        List<Document> page = members.paging(1, 10, null, null, "+name", ExpandUtils.getExpand(List.of("team.coach")), USER)
                .get().getRecords();
        // The third member by name has a team whose coach expands to ann, with the name Ann.
        Document coach = (Document) ((Document) page.get(2).getExpand("team")).getExpand("coach");
        assertEquals(List.of("ann", "Ann"), List.of(coach.getId(), coach.getExpand("name")));
    }

    private static Set<String> ids(Collection<Document> documents) {
        // Compares ids without order, since these assertions do not depend on result order.
        return documents.stream().map(Document::getId).collect(Collectors.toSet());
    }
}
