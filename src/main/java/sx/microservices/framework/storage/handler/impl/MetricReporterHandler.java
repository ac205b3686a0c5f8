/*
 * Reports to MetricsService, after each storage operation, how long it took and, for writes and
 * deletes, how many documents it covered. The start time is read from a user-context property that
 * MetricStartedHandler sets in the BEFORE stage, so timing needs both handlers. Reads (count,
 * exist, find, paging, search) are only timed. Create, save, update and unlink also report their
 * document count, while delete and delete-hide report their ID count. Both steps run for every
 * operation, and the operation is returned unchanged.
 */
package sx.microservices.framework.storage.handler.impl;

import io.micronaut.core.annotation.NonNull;

import jakarta.inject.Singleton;

import java.util.concurrent.CompletableFuture;

import lombok.RequiredArgsConstructor;

import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.service.MetricsService;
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

/**
 * Handle metrics about storage operations.
 * When operation have been started {@link MetricStartedHandler} provide system time to context,
 * thats will receive and report this handler on operation finish receive
 */
@Singleton
@RequiredArgsConstructor
public class MetricReporterHandler implements
    CountHandler, ExistHandler, FindHandler<Document>, SearchHandler<Document>,
    PagingHandler<Document>, CreateHandler<Document>,
    UpdateHandler<Document>, SaveHandler<Document>, UnlinkHandler<Document>,
    DeleteHandler, DeleteHideHandler {

  private final MetricsService metricsService;

  @NonNull
  @Override
  public CompletableFuture<CountOperation> handle(@NonNull CountOperation operation) {
    recordOperation(operation);
    return operation.asFuture();
  }

  @NonNull
  @Override
  public CompletableFuture<ExistOperation> handle(@NonNull ExistOperation operation) {
    recordOperation(operation);
    return operation.asFuture();
  }

  @NonNull
  @Override
  public CompletableFuture<FindOperation<Document>> handle(@NonNull FindOperation<Document> operation) {
    recordOperation(operation);
    return operation.asFuture();
  }

  @NonNull
  @Override
  public CompletableFuture<PagingOperation<Document>> handle(@NonNull PagingOperation<Document> operation) {
    recordOperation(operation);
    return operation.asFuture();
  }

  @NonNull
  @Override
  public CompletableFuture<SearchOperation<Document>> handle(@NonNull SearchOperation<Document> operation) {
    recordOperation(operation);
    return operation.asFuture();
  }

  @NonNull
  @Override
  public CompletableFuture<CreateOperation<Document>> handle(@NonNull CreateOperation<Document> operation) {
    // The count is the number of documents in the operation. For example, a create of 3 documents
    // reports 3.
    recordDocumentOperation(operation, operation.getDocuments().size());
    recordOperation(operation);
    return operation.asFuture();
  }

  @NonNull
  @Override
  public CompletableFuture<SaveOperation<Document>> handle(@NonNull SaveOperation<Document> operation) {
    recordDocumentOperation(operation, operation.getDocuments().size());
    recordOperation(operation);
    return operation.asFuture();
  }

  @NonNull
  @Override
  public CompletableFuture<UpdateOperation<Document>> handle(@NonNull UpdateOperation<Document> operation) {
    recordDocumentOperation(operation, operation.getDocuments().size());
    recordOperation(operation);
    return operation.asFuture();
  }

  @NonNull
  @Override
  public CompletableFuture<UnlinkOperation<Document>> handle(@NonNull UnlinkOperation<Document> operation) {
    recordDocumentOperation(operation, operation.getDocuments().size());
    recordOperation(operation);
    return operation.asFuture();
  }

  @NonNull
  @Override
  public CompletableFuture<DeleteOperation> handle(@NonNull DeleteOperation operation) {
    // Deletes report the number of requested IDs, not a count of documents actually removed.
    recordDocumentOperation(operation, operation.getIds().size());
    recordOperation(operation);
    return operation.asFuture();
  }

  @NonNull
  @Override
  public CompletableFuture<DeleteHideOperation> handle(@NonNull DeleteHideOperation operation) {
    recordDocumentOperation(operation, operation.getIds().size());
    recordOperation(operation);
    return operation.asFuture();
  }

  private void recordDocumentOperation(Operation<?> operation, int amount) {
    //Do not report about failed operations
    if (operation.isFailed()) {
      return;
    }
    metricsService.onDocumentOperation(amount, operation.schema(), operation.name());
  }

  private void recordOperation(Operation<?> operation) {
    // The cast relies on the property holding a Long, which MetricStartedHandler stores from
    // currentTimeMillis.
    Long opStartTime = (Long) operation.context().getProperty(MetricStartedHandler.STORAGE_METRIC_PROP);
    // No property means the operation did not carry the start stamp, so no timing is reported.
    if (opStartTime == null) {
      return;
    }
    // Wall-clock difference. For example, a start of 1000 and a current time of 1250 give 250 ms.
    long tookMillis = System.currentTimeMillis() - opStartTime;
    // Success and failure are both reported here, with the failed flag and the operation's
    // exception passed through.
    metricsService.onOperationFinished(operation.isFailed(),
        tookMillis, operation.schema(), operation.name(), operation.exception());
  }

  @Override
  public int getOrder() {
    // Highest possible order in the AFTER stage.
    return Integer.MAX_VALUE;
  }

  @NonNull
  @Override
  public HandlerStage stage() {
    return HandlerStage.AFTER;
  }

  @Override
  public boolean support(@NonNull String schema) {
    return true;
  }
}
