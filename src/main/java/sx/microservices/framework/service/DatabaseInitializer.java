package sx.microservices.framework.service;

import com.arangodb.ArangoDBException;

import io.micronaut.configuration.arango.ArangoClient;
import io.micronaut.configuration.arango.ArangoProperties;
import io.micronaut.runtime.exceptions.ApplicationStartupException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that provides basic database common features, e.g. creating database if not exist.
 */
public final class DatabaseInitializer {
    private static final Logger log = LoggerFactory.getLogger(DatabaseInitializer.class);

    /**
     * Create the configured database if it does not exist
     *
     * @param client        ArangoDB client
     * @param configuration Arango configuration
     */
    public static void setup(ArangoClient client, ArangoProperties configuration) {
        String database = configuration.getDatabase();
        long createDatabaseTimeout = configuration.getCreateDatabaseTimeout().toMillis();
        // The system database is never created here. Setup returns before touching the client.
        if ("_system".equals(database)) {
            log.debug("Arango is configured to use System Database, skipping initialization");
            return;
        }

        try {
            log.debug("Arango Database '{}' initialization starting...", database);

            long startTime = System.nanoTime();
            // Checking and then creating is not atomic, so another instance may create the
            // database in between. That case is handled by the 400/409 branch below.
            if (!client.accessor().db(database).exists()) {
                client.accessor().createDatabase(database);
            }
            long tookTime = System.nanoTime() - startTime;
            // Nanoseconds to milliseconds by integer division, e.g. 2_700_000 ns logs as 2.
            log.debug("Arango Database '{}' creation took '{}' millis", database, tookTime / 1000000);
        } catch (Exception e) {
            // A response code is read only when the exception or its cause is an ArangoDBException.
            // Any other failure aborts startup.
            ArangoDBException arangoException = (e instanceof ArangoDBException) ? (ArangoDBException) e
                    : (e.getCause() instanceof ArangoDBException) ? (ArangoDBException) e.getCause() : null;
            Integer code = (arangoException != null) ? arangoException.getResponseCode() : null;
            if (code == null) {
                throw new ApplicationStartupException("Arango Database initialization failed without code due to: " + e.getMessage(), e);
            }

            switch (code) {
                // These codes are treated as the database already existing, so startup continues.
                case 400, 409 -> log.debug("Arango Database '{}' already exists", database);
                default -> throw new ApplicationStartupException("Arango Database initialization failed with code '" + code + "' and error: " + e.getMessage(), e);
            }
        }
    }

    private DatabaseInitializer() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
