/*
 * Checks that link fields of Member and Team documents are stored as edges and that expand
 * resolves them back into documents, within the expand limits set when the context starts. One
 * context seeded by TeamGraph is shared by all tests, and the first test adds dan and gold to it.
 * The edges helper reads one document's edges and renders each active edge as from>field>to, so
 * the expected sets compare regardless of order.
 */
package sx.microservices.framework.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static sx.microservices.framework.support.TeamGraph.USER;
import static sx.microservices.framework.support.TestDocuments.doc;

import io.micronaut.context.ApplicationContext;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sx.microservices.framework.error.ParameterException;
import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.model.dao.EdgeDocument;
import sx.microservices.framework.service.graph.EdgeService;
import sx.microservices.framework.service.registry.StorageRegistry;
import sx.microservices.framework.support.ArangoStandIn;
import sx.microservices.framework.support.TeamGraph;
import sx.microservices.framework.util.ExpandUtils;

/**
 * Link fields of stored documents live as edges, and expand follows them back into the documents.
 */
class LinkedStorageTest {

    private static ApplicationContext context;
    private static Storage<Document> members;
    private static Storage<Document> teams;

    @BeforeAll
    static void start() throws Exception {
        // Expand limits of depth 2 and 3 fields, which the last test exceeds on purpose.
        context = ArangoStandIn.start(Map.of("registry.expand.maximum-depth", 2, "registry.expand.maximum-fields", 3));
        TeamGraph.seed(context);
        members = context.getBean(StorageRegistry.class).findOrThrow("Member");
        teams = context.getBean(StorageRegistry.class).findOrThrow("Team");
    }

    @AfterAll
    static void stop() {
        context.close();
    }

    @Test
    void linksAreStoredAsEdgesAndReplacedOnChange() throws Exception {
        // red's edges include the incoming coach, fans and team links from members and red's own
        // rivals link to blue.
        assertEquals(Set.of("ann>coach>red", "bob>fans>red", "cid>team>red", "red>rivals>blue"), edges("red", "team"));

        members.create(doc("Member", "dan", "name", "Dan", "team", "green"), USER).get();
        // Saving dan with team blue leaves only the edge to blue; the edge to green is gone.
        members.save(doc("Member", "dan", "name", "Dan", "team", "blue"), USER).get();
        assertEquals(Set.of("dan>team>blue"), edges("dan", "member"));

        // a single link is replaced, a many link gains the new targets
        teams.create(doc("Team", "gold", "name", "Gold", "coach", "ann", "fans", List.of("bob")), USER).get();
        // The coach edge moves from ann to dan, while fans keeps bob and gains cid.
        teams.update(doc("Team", "gold", "name", "Gold", "coach", "dan", "fans", List.of("cid")), USER).get();
        assertEquals(Set.of("dan>coach>gold", "bob>fans>gold", "cid>fans>gold"), edges("gold", "team"));

        // hiding a document hides the edges at both its ends
        members.deleteHide("dan", USER).get();
        // Only active edges are counted, so hiding dan drops dan>coach>gold from gold's set.
        assertEquals(Set.of("bob>fans>gold", "cid>fans>gold"), edges("gold", "team"));
    }

    @Test
    void expandFillsLinkedDocumentsInFindSearchAndPaging() throws Exception {
        // A single link expands to one Document and a many link to a list of documents.
        Document red = teams.find("red", null, ExpandUtils.getExpand("coach", "fans", "rivals"), USER).get().orElseThrow();
        assertEquals("ann", ((Document) red.getExpand("coach")).getId());
        assertEquals(List.of("bob"), ids(red.getExpand("fans")));
        assertEquals(List.of("blue"), ids(red.getExpand("rivals")));

        // Dotted paths expand two levels: cid's team, then that team's coach and rivals. The first
        // result of rank above 2 is expected to be cid.
        Document cid = members.search("rank=gt=2", null, null, null, ExpandUtils.getExpand("team.coach", "team.rivals"), USER)
                .get().get(0);
        Document team = (Document) cid.getExpand("team");
        assertEquals("red", team.getId());
        assertEquals("ann", ((Document) team.getExpand("coach")).getId());
        assertEquals(List.of("blue"), ids(team.getExpand("rivals")));

        // Descending name over Blue, Green and Red puts red and green on page 1 of size 2.
        List<Document> page = teams.paging(1, 2, "name=in=(Blue,Green,Red)", null, "-name", ExpandUtils.getExpand(List.of("fans")), USER)
                .get().getRecords();
        assertEquals(List.of("red", "green"), ids(page));
        assertEquals(List.of("bob"), ids(page.get(0).getExpand("fans")));
        // green has no fans and gets an empty list, while coach, which was not requested, is
        // absent altogether.
        assertEquals(List.of(), page.get(1).getExpand("fans"));
        assertFalse(page.get(1).haveExpand("coach"));
    }

    @Test
    void expandBeyondTheLimitsIsRefused() {
        // The first path nests three levels against a depth limit of 2. The second expands team
        // with three links under it against the field limit of 3.
        for (String[] expand : List.of(new String[]{"team.coach.team"}, new String[]{"team.coach", "team.rivals", "team.fans"})) {
            ExecutionException e = assertThrows(ExecutionException.class,
                    () -> members.find("cid", null, ExpandUtils.getExpand(expand), USER).get());
            // The refusal surfaces from get as an ExecutionException that wraps a
            // ParameterException.
            assertInstanceOf(ParameterException.class, e.getCause());
        }
    }

    private static Set<String> edges(String id, String collection) throws Exception {
        // The filter keeps only active edges, so edges of hidden documents are left out.
        return context.getBean(EdgeService.class).getAll(id, collection, USER).get().stream()
                .filter(EdgeDocument::isActive)
                .map(e -> e.getFromId() + ">" + e.getField() + ">" + e.getToId())
                .collect(Collectors.toSet());
    }

    @SuppressWarnings("unchecked")
    private static List<String> ids(Object documents) {
        // Unchecked cast because getExpand returns Object; the caller must pass a collection of
        // documents.
        return ((Collection<Document>) documents).stream().map(Document::getId).collect(Collectors.toList());
    }
}
