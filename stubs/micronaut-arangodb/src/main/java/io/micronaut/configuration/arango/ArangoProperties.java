/*
 * Small replacement for the Micronaut ArangoDB configuration module, which no registry serves:
 * only what this library uses of it.
 */
package io.micronaut.configuration.arango;

import io.micronaut.context.annotation.ConfigurationProperties;

import java.time.Duration;

/**
 * Connection settings under arangodb.
 */
@ConfigurationProperties("arangodb")
public class ArangoProperties {

    private String host = "localhost";
    private int port = 8529;
    private String user = "root";
    private String password = "";
    /**
     * ArangoDB's own default database unless arangodb.database is set.
     */
    private String database = "_system";
    private Duration createDatabaseTimeout = Duration.ofSeconds(10);

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    /**
     * Ten seconds unless arangodb.create-database-timeout is set.
     */
    public Duration getCreateDatabaseTimeout() {
        return createDatabaseTimeout;
    }

    public void setCreateDatabaseTimeout(Duration createDatabaseTimeout) {
        this.createDatabaseTimeout = createDatabaseTimeout;
    }
}
