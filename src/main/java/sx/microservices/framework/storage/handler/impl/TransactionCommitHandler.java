/*
 * Ends the transaction carried in an operation's user context after a create, update, save,
 * unlink, delete or delete-hide operation has run. It rolls back through the TransactionManager
 * when the operation holds an exception and commits otherwise. All six handle methods delegate to
 * handleTransactionOperation. An empty Optional from that method returns the operation unchanged,
 * and a context with its transaction cleared is put on a rebuilt operation. The handler runs in
 * the AFTER stage at the transaction-commit phase order, for every schema, and the bean exists
 * only while registry.storage.transaction.enabled is true, which is its default.
 */
package sx.microservices.framework.storage.handler.impl;

import io.micronaut.context.annotation.Requires;
import io.micronaut.core.annotation.NonNull;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.storage.transaction.TransactionManager;
import sx.microservices.framework.util.BeanUtils;
import sx.microservices.registry.handlers.HandlerPhase;
import sx.microservices.registry.handlers.HandlerStage;
import sx.microservices.registry.handlers.contract.CreateHandler;
import sx.microservices.registry.handlers.contract.DeleteHandler;
import sx.microservices.registry.handlers.contract.DeleteHideHandler;
import sx.microservices.registry.handlers.contract.SaveHandler;
import sx.microservices.registry.handlers.contract.UnlinkHandler;
import sx.microservices.registry.handlers.contract.UpdateHandler;
import sx.microservices.registry.handlers.contract.operation.CreateOperation;
import sx.microservices.registry.handlers.contract.operation.DeleteHideOperation;
import sx.microservices.registry.handlers.contract.operation.DeleteOperation;
import sx.microservices.registry.handlers.contract.operation.Operation;
import sx.microservices.registry.handlers.contract.operation.SaveOperation;
import sx.microservices.registry.handlers.contract.operation.UnlinkOperation;
import sx.microservices.registry.handlers.contract.operation.UpdateOperation;
import sx.microservices.registry.handlers.model.Transaction;
import sx.microservices.registry.handlers.security.UserContext;
import sx.microservices.registry.handlers.security.impl.UserContextImpl;

@Requires(property = "registry.storage.transaction.enabled", value = "true", defaultValue = "true")
@Singleton
public class TransactionCommitHandler implements
  CreateHandler<Document>,
  UpdateHandler<Document>,
  SaveHandler<Document>,
  UnlinkHandler<Document>,
  DeleteHandler,
  DeleteHideHandler {

  private final Logger logger = LoggerFactory.getLogger(BeanUtils.getBeanOriginal(getClass()));

  /**
   * Performs the actual commit and rollback. Both calls return futures that
   * handleTransactionOperation chains on.
   */
  private final TransactionManager transactionManager;

  @Inject
  public TransactionCommitHandler(TransactionManager transactionManager) {
    this.transactionManager = transactionManager;
  }

  @Override
  @NonNull
  public CompletableFuture<CreateOperation<Document>> handle(@NonNull CreateOperation<Document> operation) {
    // An empty result means no transaction was ended, so the original instance passes on.
    // Otherwise the operation is rebuilt with the transaction-free context.
    return handleTransactionOperation(operation)
      .thenApply(context -> context
        .map(c -> CreateOperation.builder(operation).setContext(c).build())
        .orElse(operation)
      );
  }

  @Override
  @NonNull
  public CompletableFuture<UpdateOperation<Document>> handle(@NonNull UpdateOperation<Document> operation) {
    return handleTransactionOperation(operation)
      .thenApply(context -> context
        .map(c -> UpdateOperation.builder(operation).setContext(c).build())
        .orElse(operation)
      );
  }

  @Override
  @NonNull
  public CompletableFuture<SaveOperation<Document>> handle(@NonNull SaveOperation<Document> operation) {
    return handleTransactionOperation(operation)
      .thenApply(context -> context
        .map(c -> SaveOperation.builder(operation).setContext(c).build())
        .orElse(operation)
      );
  }

  @Override
  @NonNull
  public CompletableFuture<UnlinkOperation<Document>> handle(@NonNull UnlinkOperation<Document> operation) {
    return handleTransactionOperation(operation)
      .thenApply(context -> context
        .map(c -> UnlinkOperation.builder(operation).setContext(c).build())
        .orElse(operation)
      );
  }

  @Override
  @NonNull
  public CompletableFuture<DeleteOperation> handle(@NonNull DeleteOperation operation) {
    return handleTransactionOperation(operation)
      .thenApply(context -> context
        .map(c -> DeleteOperation.builder(operation).setContext(c).build())
        .orElse(operation)
      );
  }

  @Override
  @NonNull
  public CompletableFuture<DeleteHideOperation> handle(@NonNull DeleteHideOperation operation) {
    return handleTransactionOperation(operation)
      .thenApply(context -> context
        .map(c -> DeleteHideOperation.builder(operation).setContext(c).build())
        .orElse(operation)
      );
  }

  /**
   * Decides between three outcomes in order: no transaction, a transaction that is not autocommit,
   * or one to end, with rollback chosen over commit when the operation carries an exception. A
   * failed commit or rollback future fails the returned future, and then the completion logging
   * and the context rewrite do not run.
   */
  protected CompletableFuture<Optional<UserContext>> handleTransactionOperation(Operation operation) {
    UserContext context = operation.context();
    // May be null here, but it is only dereferenced after the null check below.
    Transaction transaction = context.transaction();
    if (operation.context().transaction() == null) {
      logger.debug("Transaction is not present for {} for {}", operation, context);
      return CompletableFuture.completedFuture(Optional.empty());
    }

    // A non-autocommit transaction is left open and stays on the context, because the empty result
    // keeps the operation unchanged.
    if (!transaction.isAutocommit()) {
      logger.debug("Transaction {} is not auto committable, skipping commit..", transaction);
      return CompletableFuture.completedFuture(Optional.empty());
    }

    // The operation's own exception selects rollback. Here it is only logged by its message and
    // not rethrown, and the result follows the same Optional path as a commit.
    Throwable ex = operation.exception();
    if (ex != null) {
      logger.trace("Transaction Rollbacking {} for {}", transaction, context);
      return transactionManager.rollback(transaction, context)
        .thenApply(r -> {
            logger.warn(
              "Transaction Rollbacked {} for {} for {} due to '{}'",
              transaction,
              operation,
              context,
              ex.getMessage()
            );
            // Clearing the transaction on the returned context keeps later steps from seeing a
            // transaction that has already been rolled back.
            return Optional.of(UserContextImpl.builder(operation.context())
              .setTransaction(null)
              .build());
          }
        );
    }
    logger.trace("Transaction Committing {} for {}", transaction, context);
    return transactionManager.commit(transaction, context)
      .thenApply(r -> {
        logger.debug("Transaction Committed {} for {} for {}", transaction, operation, context);
        // Same rewrite as after a rollback: the committed transaction is dropped from the context.
        return Optional.of(UserContextImpl.builder(operation.context())
          .setTransaction(null)
          .build());
      });
  }

  /**
   * The AFTER stage and the commit phase order place this among the handlers run after the
   * operation. TransactionStartHandler opens transactions in the BEFORE stage.
   */
  public int getOrder() {
    return HandlerPhase.TRANSACTION_COMMIT.getOrder();
  }

  @NonNull
  public HandlerStage stage() {
    return HandlerStage.AFTER;
  }

  public boolean support(@NonNull String schema) {
    return true;
  }
}
