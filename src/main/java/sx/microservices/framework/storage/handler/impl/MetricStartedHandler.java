/*
 * Stamps each storage operation, before it runs, with the current wall-clock time under
 * STORAGE_METRIC_PROP in its user context. MetricReporterHandler later reads that stamp to compute
 * duration. Each handle builds a new operation of the same type from the incoming one with a new
 * context, instead of changing the given operation, and returns it as a completed future. It
 * covers the same eleven operation kinds that MetricReporterHandler handles. The stamp only
 * reaches the reporter if later handlers receive this rebuilt operation.
 */
package sx.microservices.framework.storage.handler.impl;

import io.micronaut.core.annotation.NonNull;

import jakarta.inject.Singleton;

import java.util.concurrent.CompletableFuture;

import sx.microservices.framework.model.dao.Document;
import sx.microservices.registry.handlers.HandlerStage;
import sx.microservices.registry.handlers.contract.CountHandler;
import sx.microservices.registry.handlers.contract.CreateHandler;
import sx.microservices.registry.handlers.contract.DeleteHandler;
import sx.microservices.registry.handlers.contract.DeleteHideHandler;
import sx.microservices.registry.handlers.contract.ExistHandler;
import sx.microservices.registry.handlers.contract.FindHandler;
import sx.microservices.registry.handlers.contract.PagingHandler;
import sx.microservices.registry.handlers.contract.SaveHandler;
import sx.microservices.registry.handlers.contract.SearchHandler;
import sx.microservices.registry.handlers.contract.UnlinkHandler;
import sx.microservices.registry.handlers.contract.UpdateHandler;
import sx.microservices.registry.handlers.contract.operation.CountOperation;
import sx.microservices.registry.handlers.contract.operation.CreateOperation;
import sx.microservices.registry.handlers.contract.operation.DeleteHideOperation;
import sx.microservices.registry.handlers.contract.operation.DeleteOperation;
import sx.microservices.registry.handlers.contract.operation.ExistOperation;
import sx.microservices.registry.handlers.contract.operation.FindOperation;
import sx.microservices.registry.handlers.contract.operation.Operation;
import sx.microservices.registry.handlers.contract.operation.PagingOperation;
import sx.microservices.registry.handlers.contract.operation.SaveOperation;
import sx.microservices.registry.handlers.contract.operation.SearchOperation;
import sx.microservices.registry.handlers.contract.operation.UnlinkOperation;
import sx.microservices.registry.handlers.contract.operation.UpdateOperation;
import sx.microservices.registry.handlers.security.UserContext;
import sx.microservices.registry.handlers.security.impl.UserContextImpl;

/**
 * Metrics and monitoring handler provide user context with long of system start time,
 * then this metric will be recorded by {@link MetricReporterHandler} after the operation
 */
@Singleton
public class MetricStartedHandler implements
    CountHandler, ExistHandler, FindHandler<Document>, SearchHandler<Document>,
    PagingHandler<Document>, CreateHandler<Document>, UpdateHandler<Document>,
    SaveHandler<Document>, UnlinkHandler<Document>, DeleteHandler, DeleteHideHandler {

  /**
   * Key shared with MetricReporterHandler, which casts the value back to Long. Changing the stored
   * type would break that cast.
   */
  public static final String STORAGE_METRIC_PROP = "_metric_storage_operation_started";

  @NonNull
  @Override
  public CompletableFuture<CountOperation> handle(@NonNull CountOperation operation) {
    UserContext context = getMetricContext(operation);
    // The builder is seeded from the incoming operation, and only the context is replaced with the
    // stamped one.
    return CountOperation.builder(operation).setContext(context).build().asFuture();
  }

  @NonNull
  @Override
  public CompletableFuture<ExistOperation> handle(@NonNull ExistOperation operation) {
    UserContext context = getMetricContext(operation);
    return ExistOperation.builder(operation).setContext(context).build().asFuture();
  }

  @NonNull
  @Override
  public CompletableFuture<FindOperation<Document>> handle(@NonNull FindOperation<Document> operation) {
    UserContext context = getMetricContext(operation);
    return FindOperation.builder(operation).setContext(context)
        .build().asFuture();
  }

  @NonNull
  @Override
  public CompletableFuture<PagingOperation<Document>> handle(@NonNull PagingOperation<Document> operation) {
    UserContext context = getMetricContext(operation);
    return PagingOperation.builder(operation).setContext(context)
        .build().asFuture();
  }

  @NonNull
  @Override
  public CompletableFuture<SearchOperation<Document>> handle(@NonNull SearchOperation<Document> operation) {
    UserContext context = getMetricContext(operation);
    return SearchOperation.builder(operation).setContext(context)
        .build().asFuture();
  }

  @NonNull
  @Override
  public CompletableFuture<CreateOperation<Document>> handle(@NonNull CreateOperation<Document> operation) {
    UserContext context = getMetricContext(operation);
    return CreateOperation.builder(operation).setContext(context)
        .build().asFuture();
  }

  @NonNull
  @Override
  public CompletableFuture<UpdateOperation<Document>> handle(@NonNull UpdateOperation<Document> operation) {
    UserContext context = getMetricContext(operation);
    return UpdateOperation.builder(operation).setContext(context)
        .build().asFuture();
  }

  @NonNull
  @Override
  public CompletableFuture<SaveOperation<Document>> handle(@NonNull SaveOperation<Document> operation) {
    UserContext context = getMetricContext(operation);
    return SaveOperation.builder(operation).setContext(context)
        .build().asFuture();
  }

  @NonNull
  @Override
  public CompletableFuture<UnlinkOperation<Document>> handle(@NonNull UnlinkOperation<Document> operation) {
    UserContext context = getMetricContext(operation);
    return UnlinkOperation.builder(operation).setContext(context)
        .build().asFuture();
  }

  @NonNull
  @Override
  public CompletableFuture<DeleteOperation> handle(@NonNull DeleteOperation operation) {
    UserContext context = getMetricContext(operation);
    return DeleteOperation.builder(operation).setContext(context)
        .build().asFuture();
  }

  @NonNull
  @Override
  public CompletableFuture<DeleteHideOperation> handle(@NonNull DeleteHideOperation operation) {
    UserContext context = getMetricContext(operation);
    return DeleteHideOperation.builder(operation).setContext(context)
        .build().asFuture();
  }

  private UserContext getMetricContext(Operation<?> operation) {
    // Builds a new context from the operation's current one and adds the start time. The long is
    // autoboxed to Long, matching the reporter's cast.
    return UserContextImpl.builder(operation.context())
        .setProperty(STORAGE_METRIC_PROP, System.currentTimeMillis())
        .build();
  }

  @Override
  public int getOrder() {
    // Lowest possible order, so the stamp is taken as early as ordering allows. It shares this
    // value with LinkSupplyHandler.
    return Integer.MIN_VALUE;
  }

  @NonNull
  @Override
  public HandlerStage stage() {
    // BEFORE stage, so the time is recorded before the operation's storage work.
    return HandlerStage.BEFORE;
  }

  @Override
  public boolean support(@NonNull String schema) {
    return true;
  }
}
