/*
 * Small replacement for the Micronaut ArangoDB configuration module, which no registry serves:
 * only what this library uses of it.
 */
package io.micronaut.configuration.arango;

import com.arangodb.ArangoDB;
import com.arangodb.ArangoDatabase;
import com.arangodb.Protocol;

import jakarta.inject.Singleton;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Driver connection (HTTP with JSON) to the configured server and database. The driver connects
 * on the first request.
 */
@Singleton
public class ArangoClient {

    private final ArangoDB accessor;
    private final ArangoDatabase database;
    private final AtomicBoolean closed = new AtomicBoolean();

    public ArangoClient(ArangoProperties properties) {
        this.accessor = new ArangoDB.Builder()
            .host(properties.getHost(), properties.getPort())
            .user(properties.getUser())
            .password(properties.getPassword())
            .useProtocol(Protocol.HTTP_JSON)
            .build();
        this.database = accessor.db(properties.getDatabase());
    }

    /**
     * The configured database.
     */
    public ArangoDatabase db() {
        return database;
    }

    /**
     * The server connection, for work outside the configured database.
     */
    public ArangoDB accessor() {
        return accessor;
    }

    /**
     * Shuts the driver down on the first call; later calls do nothing.
     */
    public void close() {
        if (closed.compareAndSet(false, true)) {
            accessor.shutdown();
        }
    }
}
