/*
 * Opens, looks up, commits and aborts ArangoDB stream transactions, returning each result as a
 * CompletableFuture. startForSchemas maps schema names to collection names through the schema
 * manager and every TransactionSupplier's extra collections, picks the exclusive ones from the
 * transaction config, and hands both sets to start. start always adds the "edges" collection as a
 * write lock and wraps the new transaction id in a Transaction that also records the locked
 * collections. commit and rollback later pass those collections to error reporting. Each database
 * call runs inside thenApply on an already completed future, so it executes on the calling thread.
 */
package sx.microservices.framework.storage.transaction.impl;

import com.arangodb.entity.StreamTransactionEntity;
import com.arangodb.model.StreamTransactionOptions;

import io.micronaut.configuration.arango.ArangoClient;
import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.util.CollectionUtils;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sx.microservices.framework.config.database.RegistryDatabaseConfig;
import sx.microservices.framework.error.DatabaseException;
import sx.microservices.framework.error.ParameterException;
import sx.microservices.framework.service.schema.SchemaManager;
import sx.microservices.framework.storage.transaction.TransactionManager;
import sx.microservices.framework.storage.transaction.TransactionSupplier;
import sx.microservices.framework.util.ArangoUtils;
import sx.microservices.framework.util.BeanUtils;
import sx.microservices.registry.handlers.model.Transaction;
import sx.microservices.registry.handlers.security.UserContext;

@Singleton
public class ArangoTransactionManager implements TransactionManager {
    /**
     * Shared zero-length array handed to the options whenever a lock set is empty.
     */
    private static final String[] EMPTY_ARRAY = new String[0];
    private final Logger logger = LoggerFactory.getLogger(BeanUtils.getBeanOriginal(getClass()));
    private final ArangoClient client;
    private final SchemaManager schemaManager;
    private final RegistryDatabaseConfig databaseConfig;
    private final List<TransactionSupplier> suppliers;
    public static final String SKIP_TRANSACTION_PROP = "SKIP_TRANSACTION";
    /**
     * HTTP codes for which find reports the transaction as absent instead of failing.
     */
    private static final Set<Integer> SKIP_CODES = Set.of(400, 404);

    @Inject
    public ArangoTransactionManager(ArangoClient client,
                                    SchemaManager schemaManager,
                                    RegistryDatabaseConfig databaseConfig,
                                    List<TransactionSupplier> suppliers) {
        this.client = client;
        this.schemaManager = schemaManager;
        this.databaseConfig = databaseConfig;
        this.suppliers = suppliers;
    }

    @Override
    public CompletableFuture<Transaction> startForSchemas(@NonNull Collection<String> schemas, boolean autocommit,
                                                          @NonNull UserContext context) {
        // The write set is the union, over all schemas, of the schema's own collection plus every
        // supplier's extra collections for it; collecting to a set drops duplicates shared between
        // schemas or suppliers.
        Set<String> writeCollections = schemas.stream().flatMap(s -> {
            return Stream.concat(
                Stream.of(schemaManager.getCollectionOrThrow(s)),
                suppliers.stream().flatMap(supplier -> supplier.getExtraCollections(s).stream()));
        }).collect(Collectors.toSet());
        // Only schemas accepted by the exclusive config's support check get an exclusive lock, and
        // only on their own collection, never on supplier extras.
        Set<String> exclusiveCollections = schemas.stream()
            .filter(s -> databaseConfig.getTransactionConfig().getExclusive().support(s, logger))
            .map(schemaManager::getCollectionOrThrow)
            .collect(Collectors.toSet());
        logger.trace("Found '{}' collections to lock in transaction for '{}' schemas with write collection names {} for {}",
            writeCollections.size(), schemas, writeCollections, context);
        return start(writeCollections, exclusiveCollections, autocommit, context);
    }

    @Override
    public CompletableFuture<Transaction> start(@NonNull Collection<String> writeCollections,
                                                @NonNull Collection<String> exclusiveCollections,
                                                boolean autocommit, @NonNull UserContext context) {
        // An empty schema list in startForSchemas ends up here with both sets empty and throws.
        if (CollectionUtils.isEmpty(writeCollections) && CollectionUtils.isEmpty(exclusiveCollections)) {
            throw new ParameterException("No collections specified to lock in transaction");
        }
        // Copies keep the caller's collections unmodified. Removing the exclusive names makes a
        // collection listed in both sets locked only exclusively: write {a, b} and exclusive {b}
        // become write {a, b, edges} minus {b}, which is {a, edges}, with exclusive {b}.
        Set<String> writeCols = new HashSet<>(writeCollections);
        Set<String> exclusiveCols = new HashSet<>(exclusiveCollections);
        writeCols.add("edges");
        writeCols.removeAll(exclusiveCols);

        logger.trace("Locking {} WRITE collections and {} EXCLUSIVE in transaction for {}", writeCols, exclusiveCols, context);
        final String[] writeOpt = writeCols.isEmpty() ? EMPTY_ARRAY : writeCols.toArray(String[]::new);
        final String[] exclusiveOpt = exclusiveCols.isEmpty() ? EMPTY_ARRAY : exclusiveCols.toArray(String[]::new);

        // The lock timeout comes from config, and waitForSync is on only when clustering is
        // enabled. allowImplicit lets the transaction also read collections it did not declare.
        StreamTransactionOptions streamTransactionOptions = new StreamTransactionOptions()
            .writeCollections(writeOpt)
            .exclusiveCollections(exclusiveOpt)
            .lockTimeout(databaseConfig.getTransactionConfig().getLockTimeout())
            .waitForSync(databaseConfig.isClusterEnabled())
            .allowImplicit(true);
        // Starting from a completed future turns an exception thrown by beginStreamTransaction
        // into exceptional completion, so the exceptionally branch below converts it rather than
        // letting it escape start.
        return CompletableFuture.completedFuture(streamTransactionOptions)
            .thenApply(options -> client.db().beginStreamTransaction(options))
            .thenApply(tx -> {
                // The recorded collections are the union of both final sets, so "edges" is
                // included unless it was requested as exclusive.
                Set<String> txCollections = Stream.of(writeCols, exclusiveCols)
                    .flatMap(Collection::stream).collect(Collectors.toSet());
                String type = autocommit ? "AUTOCOMMIT" : "CONTINUES";
                logger.debug("Transaction {} with ID '{}' is started for WRITE {} and for EXCLUSIVE {} for {}",
                    type, tx.getId(), writeCols, exclusiveCols, context);
                // The autocommit flag only selects which Transaction factory wraps the id; the
                // interceptor in this document always passes false.
                return autocommit ? Transaction.autocommit(tx.getId(), txCollections)
                    : Transaction.continues(tx.getId(), txCollections);
            }).exceptionally(e -> {
                // report all requested collections except the implicitly added edges collection
                writeCols.addAll(exclusiveCols);
                // Mutating writeCols here is harmless because the success branch can no longer run
                // once this handler is reached.
                writeCols.remove("edges");
                throw ArangoUtils.getDbException(e, writeCols);
            });
    }

    @Override
    public CompletableFuture<Optional<StreamTransactionEntity>> find(@NonNull String transactionId) {
        // A null lookup result becomes an empty Optional. Failures are converted to a
        // DatabaseException; codes 400 or 404 also yield empty with a warning, and any other
        // failure is rethrown.
        return CompletableFuture.completedFuture(transactionId)
            .thenApply(tx -> client.db().getStreamTransaction(tx))
            .thenApply(Optional::ofNullable)
            .exceptionally(e -> {
                DatabaseException cause = ArangoUtils.getDbException(e, Collections.emptyList());
                final Integer code = cause.getHttpCode();
                if (code != null && SKIP_CODES.contains(code)) {
                    logger.warn("Transaction SKIPPED: {}", cause.getDetails());
                    return Optional.empty();
                }
                throw cause;
            });
    }

    @Override
    public CompletableFuture<Boolean> commit(Transaction transaction, @NonNull UserContext context) {
        // A null transaction completes with false without contacting the database; success
        // completes with true, and failures are converted using the transaction's recorded
        // collections.
        if (transaction == null) {
            logger.debug("Transaction not found to commit for {}", context);
            return CompletableFuture.completedFuture(false);
        }
        return CompletableFuture.completedFuture(transaction.getId())
            .thenApply(txId -> client.db().commitStreamTransaction(txId))
            .thenApply(r -> {
                logger.debug("Transaction COMMITTED with ID '{}' in status '{}' for {}", r.getId(), r.getStatus(), context);
                return true;
            }).exceptionally(e -> {
                return ArangoUtils.<Boolean> throwDbException(e, transaction.getCollections());
            });
    }

    @Override
    public CompletableFuture<Boolean> rollback(Transaction transaction, @NonNull UserContext context) {
        // Mirrors commit: null gives false, a completed abort gives true, and failures are
        // converted with the recorded collections.
        if (transaction == null) {
            logger.debug("Transaction not found to ROLLBACK for {}", context);
            return CompletableFuture.completedFuture(false);
        }

        return CompletableFuture.completedFuture(transaction.getId())
            .thenApply(txId -> client.db().abortStreamTransaction(txId))
            .thenApply(r -> {
                logger.debug("Transaction ROLLBACK with ID '{}' in status '{}' for {}", r.getId(), r.getStatus(), context);
                return true;
            }).exceptionally(e -> {
                return ArangoUtils.<Boolean> throwDbException(e, transaction.getCollections());
            });
    }

}
