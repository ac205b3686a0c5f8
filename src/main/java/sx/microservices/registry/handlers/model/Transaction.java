package sx.microservices.registry.handlers.model;

import java.util.Set;

/**
 * A started database stream transaction and the collections it holds.
 */
public final class Transaction {

    private final String id;
    private final Set<String> collections;
    private final boolean autocommit;

    private Transaction(String id, Set<String> collections, boolean autocommit) {
        this.id = id;
        this.collections = Set.copyOf(collections);
        this.autocommit = autocommit;
    }

    /**
     * A transaction the storage commits or rolls back right after the write.
     */
    public static Transaction autocommit(String id, Set<String> collections) {
        return new Transaction(id, collections, true);
    }

    /**
     * A transaction left open for whoever started it to end.
     */
    public static Transaction continues(String id, Set<String> collections) {
        return new Transaction(id, collections, false);
    }

    public String getId() {
        return id;
    }

    public Set<String> getCollections() {
        return collections;
    }

    public boolean isAutocommit() {
        return autocommit;
    }

    @Override
    public String toString() {
        return "Transaction{id='" + id + "', collections=" + collections + ", autocommit=" + autocommit + '}';
    }
}
