/*
 * Checks that expanding a mixed batch of Team and Club documents resolves the requested link on
 * the document that has it, while leaving another document's existing links as they were. One
 * context is started for the class and seeded through TeamGraph. The test then creates a Club
 * document, reads both documents back, expands "coach" on both and inspects each result.
 */
package sx.microservices.framework.storage.expand.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static sx.microservices.framework.support.TeamGraph.USER;

import io.micronaut.context.ApplicationContext;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sx.microservices.framework.model.Link;
import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.service.registry.StorageRegistry;
import sx.microservices.framework.storage.Storage;
import sx.microservices.framework.storage.expand.Expander;
import sx.microservices.framework.support.ArangoStandIn;
import sx.microservices.framework.support.TestDocuments;
import sx.microservices.framework.support.TeamGraph;
import sx.microservices.framework.util.ExpandUtils;

/**
 * Club shares the collection of Team, so documents of both can be expanded together.
 */
class ArangoTraversalExpanderTest {

    private static ApplicationContext context;

    @BeforeAll
    static void start() throws Exception {
        context = ArangoStandIn.start(Map.of());
        TeamGraph.seed(context);
    }

    @AfterAll
    static void stop() {
        context.close();
    }

    @Test
    void documentsKeepTheLinksTheyAlreadyHave() throws Exception {
        StorageRegistry storages = context.getBean(StorageRegistry.class);
        Storage<Document> clubs = storages.findOrThrow("Club");
        // The create future is awaited with get(), so the find on the next lines sees the new club
        // and its owner link.
        clubs.create(TestDocuments.doc("Club", "club", "name", "Club", "owner", "ann"), USER).get();
        Document red = storages.findOrThrow("Team").find("red", USER).get().orElseThrow();
        Document club = clubs.find("club", USER).get().orElseThrow();

        // The expand call returns a future, and it is awaited here because the assertions read the
        // expanded values on the same document objects.
        context.getBean(Expander.class).expand(List.of(red, club), ExpandUtils.getExpand(List.of("coach")), USER).get();

        assertEquals("ann", ((Document) red.getExpand("coach")).getId());
        // The club has no coach field, so its link list must still hold only the owner link:
        // expansion neither adds nor drops links on documents that lack the requested field.
        assertEquals(List.of("owner"), club.getAllLinks().stream().map(Link::getField).collect(Collectors.toList()));
    }
}
