package sx.microservices.framework.config.database;

import com.arangodb.model.AqlQueryOptions;

import io.micronaut.context.annotation.ConfigurationBuilder;
import io.micronaut.context.annotation.ConfigurationProperties;
import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;

import jakarta.inject.Inject;

import sx.microservices.framework.config.selector.SchemaDefaultSelector;
import sx.microservices.registry.handlers.security.UserContext;

/**
 * Database settings under registry.database: cluster layout of created collections, stream
 * transaction settings and the AQL query options every query starts from.
 */
@ConfigurationProperties("registry.database")
public class RegistryDatabaseConfig {

    /**
     * Stays false unless registry.database.cluster-enabled is set.
     */
    private boolean clusterEnabled = false;

    /**
     * Left out of collection creation while null.
     */
    private Integer numberOfShards;
    private Integer replicationFactor;
    private Integer minReplicationFactor;

    private final TransactionConfig transactionConfig;

    @Inject
    public RegistryDatabaseConfig(TransactionConfig transactionConfig) {
        this.transactionConfig = transactionConfig;
    }

    /**
     * A new instance on each call, so callers may chain further options onto it.
     *
     * @param transactionId stream transaction id, null for none
     */
    @NonNull
    public AqlQueryOptions getOptions(@Nullable String transactionId) {
        return new AqlQueryOptions().streamTransactionId(transactionId);
    }

    @NonNull
    public AqlQueryOptions getOptions(@NonNull UserContext context) {
        return getOptions(context.transactionId());
    }

    /**
     * Same options for every collection.
     */
    @NonNull
    public AqlQueryOptions getOptions(@NonNull UserContext context, String collection) {
        return getOptions(context);
    }

    public boolean isClusterEnabled() {
        return clusterEnabled;
    }

    public void setClusterEnabled(boolean clusterEnabled) {
        this.clusterEnabled = clusterEnabled;
    }

    @Nullable
    public Integer getNumberOfShards() {
        return numberOfShards;
    }

    public void setNumberOfShards(@Nullable Integer numberOfShards) {
        this.numberOfShards = numberOfShards;
    }

    @Nullable
    public Integer getReplicationFactor() {
        return replicationFactor;
    }

    public void setReplicationFactor(@Nullable Integer replicationFactor) {
        this.replicationFactor = replicationFactor;
    }

    @Nullable
    public Integer getMinReplicationFactor() {
        return minReplicationFactor;
    }

    public void setMinReplicationFactor(@Nullable Integer minReplicationFactor) {
        this.minReplicationFactor = minReplicationFactor;
    }

    public TransactionConfig getTransactionConfig() {
        return transactionConfig;
    }

    /**
     * Stream transaction settings under registry.database.transaction.
     */
    @ConfigurationProperties("transaction")
    public static class TransactionConfig {

        /**
         * Schemas whose collections are locked EXCLUSIVE instead of WRITE. None unless
         * enabled-by-default, only or exclude is set under registry.database.transaction.exclusive.
         */
        @ConfigurationBuilder("exclusive")
        private final SchemaDefaultSelector exclusive = new SchemaDefaultSelector(false);

        /**
         * Seconds; null leaves the server's default.
         */
        private Integer lockTimeout;

        public SchemaDefaultSelector getExclusive() {
            return exclusive;
        }

        @Nullable
        public Integer getLockTimeout() {
            return lockTimeout;
        }

        public void setLockTimeout(@Nullable Integer lockTimeout) {
            this.lockTimeout = lockTimeout;
        }
    }
}
