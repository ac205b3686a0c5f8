/*
 * Adds the system fields _id and _rev as exclusions to find, paging and search operations when the
 * caller names no included field. Each of the three handle methods first checks for an included
 * field and returns the operation untouched if it finds one. Otherwise it passes the fields to
 * getResultFields and rebuilds the operation through its builder with the merged list. The handler
 * runs in the BEFORE stage at the validation phase order and accepts every schema.
 */
package sx.microservices.framework.storage.handler.impl;

import io.micronaut.core.annotation.NonNull;

import jakarta.inject.Singleton;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import sx.microservices.framework.model.dao.Document;
import sx.microservices.registry.handlers.HandlerPhase;
import sx.microservices.registry.handlers.HandlerStage;
import sx.microservices.registry.handlers.contract.FindHandler;
import sx.microservices.registry.handlers.contract.PagingHandler;
import sx.microservices.registry.handlers.contract.SearchHandler;
import sx.microservices.registry.handlers.contract.operation.FindOperation;
import sx.microservices.registry.handlers.contract.operation.PagingOperation;
import sx.microservices.registry.handlers.contract.operation.SearchOperation;
import sx.microservices.registry.handlers.model.Field;

@Singleton
public class SystemExcludeFieldHandler
  implements FindHandler<Document>,
  SearchHandler<Document>,
  PagingHandler<Document> {

  /**
   * Built once from Field.exclude and shared by every call. List.copyOf makes it unmodifiable, so
   * it can be returned directly as a result.
   */
  private static final Collection<Field> EXCLUDE_SYSTEM_FIELDS =
    List.copyOf(Field.exclude("_id", "_rev"));

  @Override
  @NonNull
  public CompletableFuture<FindOperation<Document>> handle(@NonNull FindOperation<Document> operation) {
    // Any included field means the caller chose its own projection, so no system exclusions are
    // added and the same operation instance is returned.
    if (operation.getFields().stream().anyMatch(Field::isIncluded)) {
      return operation.asFuture();
    }
    Collection<Field> resultFields = getResultFields(operation.getFields());
    return FindOperation.builder(operation)
      .setFields(resultFields)
      .build()
      .asFuture();
  }

  @Override
  @NonNull
  public CompletableFuture<PagingOperation<Document>> handle(@NonNull PagingOperation<Document> operation) {
    if (operation.getFields().stream().anyMatch(Field::isIncluded)) {
      return operation.asFuture();
    }
    Collection<Field> resultFields = getResultFields(operation.getFields());
    return PagingOperation.builder(operation)
      .setFields(resultFields)
      .build()
      .asFuture();
  }

  @Override
  @NonNull
  public CompletableFuture<SearchOperation<Document>> handle(@NonNull SearchOperation<Document> operation) {
    if (operation.getFields().stream().anyMatch(Field::isIncluded)) {
      return operation.asFuture();
    }
    Collection<Field> resultFields = getResultFields(operation.getFields());
    return SearchOperation.builder(operation)
      .setFields(resultFields)
      .build()
      .asFuture();
  }

  /**
   * Returns the input unchanged when it holds an included field, the shared constant when it is
   * empty, and a merged set otherwise.
   */
  private Collection<Field> getResultFields(Collection<Field> operationFields) {
    if (operationFields.stream().anyMatch(Field::isIncluded)) {
      return operationFields;
    }
    // With no fields at all, the shared exclusion list is returned as is rather than building a
    // new set.
    if (operationFields.isEmpty()) {
      return EXCLUDE_SYSTEM_FIELDS;
    }
    // The fields are merged into a set, so a caller field equal to a system exclusion under
    // Field's equality appears once. For example, exclusions for secret and _rev give a set of
    // _id, _rev and secret, in no fixed order.
    return Stream.of(EXCLUDE_SYSTEM_FIELDS, operationFields)
      .flatMap(Collection::stream)
      .collect(Collectors.toSet());
  }

  @NonNull
  public HandlerStage stage() {
    return HandlerStage.BEFORE;
  }

  public int getOrder() {
    return HandlerPhase.VALIDATION.getOrder();
  }

  /**
   * Returns true for every schema name, so the exclusion applies everywhere.
   */
  public boolean support(@NonNull String schema) {
    return true;
  }
}
