/*
 * Exercises LinkService count, find, paging and search over the Member documents linked to team
 * red. The context is started once by ArangoStandIn with cluster mode enabled and seeded by
 * TeamGraph, and the single test reads that shared data. Every expectation below therefore rests
 * on the three linked members ann, bob and cid, and on the rank values their filters and sorts
 * imply.
 */
package sx.microservices.framework.service.link.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sx.microservices.framework.support.TeamGraph.USER;

import io.micronaut.context.ApplicationContext;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sx.microservices.framework.model.dao.Document;
import sx.microservices.registry.handlers.model.Page;
import sx.microservices.framework.service.link.LinkFilter;
import sx.microservices.framework.service.link.LinkService;
import sx.microservices.framework.support.ArangoStandIn;
import sx.microservices.framework.support.TeamGraph;
import sx.microservices.framework.util.ExpandUtils;

/**
 * The members linked to team red (TeamGraph): ann (coach), bob (fan) and cid (team member).
 */
class ArangoLinkServiceTest {

    private static ApplicationContext context;

    @BeforeAll
    static void start() throws Exception {
        // Started once for the whole class and closed in stop, so the seeded graph is shared.
        context = ArangoStandIn.start(Map.of("registry.database.cluster-enabled", true));
        TeamGraph.seed(context);
    }

    @AfterAll
    static void stop() {
        context.close();
    }

    @Test
    void countsFindsPagesAndSearchesLinkedDocuments() throws Exception {
        LinkService links = context.getBean(LinkService.class);
        // Selects Member documents linked from the Team document red.
        LinkFilter members = LinkFilter.single("Team", "red", "Member");

        assertEquals(3L, links.count(members, USER).get());
        // The RSQL filter narrows the three linked members to the two with rank above 1.
        assertEquals(2L, links.count(members, "rank=gt=1", USER).get());

        Document cid = links.find(members, "cid", ExpandUtils.getExpand(List.of("team")), USER).get().orElseThrow();
        assertEquals("red", ((Document) cid.getExpand("team")).getId());
        // An id outside the linked set gives an empty Optional rather than a failure.
        assertTrue(links.find(members, "blue", null, USER).get().isEmpty());

        // Sorted by descending rank with two per page, the members split into [cid, bob] and
        // [ann]; totalRows still counts all three.
        Page<Document> second = links.paging(members, 2, 2, null, "-rank", null, USER).get();
        assertEquals(List.of("ann"), ids(second.getRecords()));
        assertEquals(3L, second.getTotalRows());
        assertEquals(List.of("cid", "bob"), ids(links.paging(members, 1, 2, null, "-rank", null, USER).get().getRecords()));

        // Ascending rank limited to rank below 3 gives ann then bob, leaving cid out.
        assertEquals(List.of("ann", "bob"), ids(links.search(members, "rank=lt=3", "+rank", null, USER).get()));
    }

    private static List<String> ids(Collection<Document> documents) {
        return documents.stream().map(Document::getId).collect(Collectors.toList());
    }
}
