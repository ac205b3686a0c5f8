/*
 * Before create, save, update and unlink operations, passes the operation's documents to
 * LinkSupplier and returns the same operation as a completed future, for every schema.
 */
package sx.microservices.framework.storage.handler.impl;

import io.micronaut.core.annotation.NonNull;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.concurrent.CompletableFuture;

import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.service.link.LinkSupplier;
import sx.microservices.registry.handlers.HandlerStage;
import sx.microservices.registry.handlers.contract.CreateHandler;
import sx.microservices.registry.handlers.contract.SaveHandler;
import sx.microservices.registry.handlers.contract.UnlinkHandler;
import sx.microservices.registry.handlers.contract.UpdateHandler;
import sx.microservices.registry.handlers.contract.operation.CreateOperation;
import sx.microservices.registry.handlers.contract.operation.SaveOperation;
import sx.microservices.registry.handlers.contract.operation.UnlinkOperation;
import sx.microservices.registry.handlers.contract.operation.UpdateOperation;

@Singleton
public class LinkSupplyHandler implements
    CreateHandler<Document>, SaveHandler<Document>, UpdateHandler<Document>,
    UnlinkHandler<Document> {

  private final LinkSupplier linkSupplier;

  @Inject
  public LinkSupplyHandler(LinkSupplier linkSupplier) {
    this.linkSupplier = linkSupplier;
  }

  @NonNull
  @Override
  public CompletableFuture<CreateOperation<Document>> handle(@NonNull CreateOperation<Document> operation) {
    // The operation is not rebuilt. Whatever supply does must act on the document objects
    // themselves to reach later handlers.
    linkSupplier.supply(operation.getDocuments());
    return operation.asFuture();
  }

  @NonNull
  @Override
  public CompletableFuture<SaveOperation<Document>> handle(@NonNull SaveOperation<Document> operation) {
    linkSupplier.supply(operation.getDocuments());
    return operation.asFuture();
  }

  @NonNull
  @Override
  public CompletableFuture<UpdateOperation<Document>> handle(@NonNull UpdateOperation<Document> operation) {
    linkSupplier.supply(operation.getDocuments());
    return operation.asFuture();
  }

  @NonNull
  @Override
  public CompletableFuture<UnlinkOperation<Document>> handle(@NonNull UnlinkOperation<Document> operation) {
    linkSupplier.supply(operation.getDocuments());
    return operation.asFuture();
  }

  @Override
  public int getOrder() {
    // Lowest possible order, the same value MetricStartedHandler uses, so these values alone do
    // not fix which of the two runs first.
    return Integer.MIN_VALUE;
  }

  @NonNull
  @Override
  public HandlerStage stage() {
    return HandlerStage.BEFORE;
  }

  @Override
  public boolean support(@NonNull String schema) {
    return true;
  }
}
