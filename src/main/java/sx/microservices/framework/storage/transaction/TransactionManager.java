/*
 * Declares asynchronous start, lookup, commit and rollback of stream transactions, each acting for
 * a UserContext. Transactions open either for schemas or for named collections. The shorter
 * overloads default autocommit to true, and the collection overload without an exclusive list
 * passes an empty one. This way each overload ends in one of the two abstract start methods.
 */
package sx.microservices.framework.storage.transaction;

import com.arangodb.entity.StreamTransactionEntity;

import io.micronaut.core.annotation.NonNull;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import sx.microservices.registry.handlers.model.Transaction;
import sx.microservices.registry.handlers.security.UserContext;

public interface TransactionManager
{
	default CompletableFuture<Transaction> startForSchemas(
			@NonNull Collection<String> schemas,
			@NonNull UserContext context)
	{
		return startForSchemas(schemas, true, context);
	}

	CompletableFuture<Transaction> startForSchemas(
			@NonNull Collection<String> schemas,
			boolean autocommit,
			@NonNull UserContext context);

	default CompletableFuture<Transaction> start(
			@NonNull Collection<String> collections,
			@NonNull UserContext context)
	{
		return start(collections, true, context);
	}

	/**
	 * Opens with write collections only; the exclusive collection list is empty.
	 */
	default CompletableFuture<Transaction> start(
			@NonNull Collection<String> writeCollections,
			boolean                     autocommit,
			@NonNull UserContext        context)
	{
		return start(writeCollections, Collections.emptyList(), autocommit, context);
	}

	/**
	 * Write and exclusive collections are listed separately; autocommit chooses whether the caller
	 * must commit or roll back itself.
	 */
	CompletableFuture<Transaction> start(
			@NonNull Collection<String> writeCollections,
			@NonNull Collection<String> exclusiveCollections,
			boolean                     autocommit,
			@NonNull UserContext        context);

	/**
	 * Lookup by id yields an Optional of the database's StreamTransactionEntity rather than the
	 * Transaction model.
	 */
	CompletableFuture<Optional<StreamTransactionEntity>> find(@NonNull String transactionId);

	/**
	 * Both commit and rollback report their outcome as a Boolean inside the future.
	 */
	CompletableFuture<Boolean> commit  (Transaction transaction, @NonNull UserContext context);

	CompletableFuture<Boolean> rollback(Transaction transaction, @NonNull UserContext context);
}
