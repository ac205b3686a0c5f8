/*
 * Seeds the linked Member and Team test documents into the storages found in the registry. Each
 * document is created only after every document it names, so each reference points at a document
 * already stored.
 */
package sx.microservices.framework.support;

import static sx.microservices.framework.support.TestDocuments.doc;

import io.micronaut.context.ApplicationContext;

import java.util.List;

import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.service.registry.StorageRegistry;
import sx.microservices.framework.storage.Storage;
import sx.microservices.registry.handlers.security.UserContext;
import sx.microservices.registry.handlers.security.impl.UserContextImpl;

/**
 * The linked test documents of Member.avsc and Team.avsc, stored through the storages. Edges:
 * ann -coach-> red, bob -fans-> red, cid -team-> red, red -rivals-> blue, blue -rivals-> green.
 */
public final class TeamGraph {

    /**
     * One user context shared by every create in seed.
     */
    public static final UserContext USER = UserContextImpl.builder(null).build();

    private TeamGraph() {
    }

    public static void seed(ApplicationContext context) throws Exception {
        StorageRegistry storages = context.getBean(StorageRegistry.class);
        Storage<Document> members = storages.findOrThrow("Member");
        Storage<Document> teams = storages.findOrThrow("Team");
        // Each get() waits for its create to finish, so the order below holds and a failed create
        // throws out of seed.
        members.create(List.of(doc("Member", "ann", "name", "Ann", "rank", 1),
                doc("Member", "bob", "name", "Bob", "rank", 2)), USER).get();
        // The teams go in the order green, blue, red, because blue names green and red names blue,
        // ann and bob.
        teams.create(doc("Team", "green", "name", "Green"), USER).get();
        teams.create(doc("Team", "blue", "name", "Blue", "rivals", List.of("green")), USER).get();
        teams.create(doc("Team", "red", "name", "Red", "coach", "ann", "fans", List.of("bob"),
                "rivals", List.of("blue")), USER).get();
        // Cid comes last because its team is red.
        members.create(doc("Member", "cid", "name", "Cid", "rank", 3, "team", "red"), USER).get();
    }
}
