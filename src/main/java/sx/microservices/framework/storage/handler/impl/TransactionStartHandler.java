/*
 * Makes sure create, update, save, unlink, delete and delete-hide operations carry a transaction
 * before they execute. Each handle method calls getContextWithTransaction and always rebuilds the
 * operation with the returned context, even when that context is the original.
 * getContextWithTransaction leaves the context alone when the SKIP_TRANSACTION property is set or
 * when the existing transaction already covers the operation's collection. Otherwise it asks the
 * TransactionManager to start a transaction for the operation's schema and stores it on a new
 * context. The handler runs in the BEFORE stage at the transaction-start phase order, for every
 * schema, and only while registry.storage.transaction.enabled is true, which is its default.
 */
package sx.microservices.framework.storage.handler.impl;

import io.micronaut.context.annotation.Requires;
import io.micronaut.core.annotation.NonNull;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.List;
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
import sx.microservices.registry.handlers.security.UserContext;
import sx.microservices.registry.handlers.security.impl.UserContextImpl;

@Requires(property = "registry.storage.transaction.enabled", value = "true", defaultValue = "true")
@Singleton
public class TransactionStartHandler implements
  CreateHandler<Document>,
  UpdateHandler<Document>,
  SaveHandler<Document>,
  UnlinkHandler<Document>,
  DeleteHandler,
  DeleteHideHandler {

  private final Logger logger = LoggerFactory.getLogger(BeanUtils.getBeanOriginal(getClass()));

  private final TransactionManager transactionManager;

  @Inject
  public TransactionStartHandler(TransactionManager transactionManager) {
    this.transactionManager = transactionManager;
  }

  /**
   * The start phase order and the BEFORE stage pair with TransactionCommitHandler, which runs in
   * the AFTER stage and ends autocommit transactions.
   */
  public int getOrder() {
    return HandlerPhase.TRANSACTION_START.getOrder();
  }

  @NonNull
  public HandlerStage stage() {
    return HandlerStage.BEFORE;
  }

  public boolean support(@NonNull String schema) {
    return true;
  }

  @Override
  @NonNull
  public CompletableFuture<CreateOperation<Document>> handle(@NonNull CreateOperation<Document> operation) {
    // A failed start future fails this future too, and the operation is then not rebuilt.
    return getContextWithTransaction(operation)
      .thenApply(context -> CreateOperation.builder(operation)
        .setContext(context)
        .build()
      );
  }

  @Override
  @NonNull
  public CompletableFuture<UpdateOperation<Document>> handle(@NonNull UpdateOperation<Document> operation) {
    return getContextWithTransaction(operation)
      .thenApply(context -> UpdateOperation.builder(operation)
        .setContext(context)
        .build()
      );
  }

  @Override
  @NonNull
  public CompletableFuture<SaveOperation<Document>> handle(@NonNull SaveOperation<Document> operation) {
    return getContextWithTransaction(operation)
      .thenApply(context -> SaveOperation.builder(operation)
        .setContext(context)
        .build()
      );
  }

  @Override
  @NonNull
  public CompletableFuture<UnlinkOperation<Document>> handle(@NonNull UnlinkOperation<Document> operation) {
    return getContextWithTransaction(operation)
      .thenApply(context -> UnlinkOperation.builder(operation)
        .setContext(context)
        .build()
      );
  }

  @Override
  @NonNull
  public CompletableFuture<DeleteOperation> handle(@NonNull DeleteOperation operation) {
    return getContextWithTransaction(operation)
      .thenApply(context -> DeleteOperation.builder(operation)
        .setContext(context)
        .build()
      );
  }

  @Override
  @NonNull
  public CompletableFuture<DeleteHideOperation> handle(@NonNull DeleteHideOperation operation) {
    return getContextWithTransaction(operation)
      .thenApply(context -> DeleteHideOperation.builder(operation)
        .setContext(context)
        .build()
      );
  }

  /**
   * Returns the context the operation should carry. The original context object is never modified;
   * a new one is built only when a transaction is started.
   */
  protected CompletableFuture<UserContext> getContextWithTransaction(@NonNull Operation<?> o) {
    UserContext context = o.context();

    // An absent property defaults to false, so transactions are used unless a caller opts out
    // explicitly.
    if (context.getPropertyOrElse("SKIP_TRANSACTION", false)) {
      return CompletableFuture.completedFuture(context);
    }

    // Propagation applies only when the current transaction already lists this operation's
    // collection. For example, a transaction over collection a is reused by a second write to a. A
    // write to collection b starts a new transaction, which replaces the one for a on the returned
    // context.
    if (context.transaction() != null && context.transaction().getCollections().contains(o.collection())) {
      logger.debug("TRANSACTION PROPAGATED {} for {}", context.transaction(), context);
      return CompletableFuture.completedFuture(context);
    }

    // The new transaction is started for a single-element list holding the operation's schema, not
    // its collection.
    return transactionManager.startForSchemas(List.of(o.schema()), context)
      .thenApply(tx -> UserContextImpl.builder(context)
        .setTransaction(tx)
        .build()
      );
  }
}
