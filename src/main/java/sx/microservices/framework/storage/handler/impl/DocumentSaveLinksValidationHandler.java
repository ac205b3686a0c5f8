/*
 * Checks, before create, save and update operations go ahead, that every link in the batch is well
 * formed and points at a document that exists. All three handle methods delegate to
 * validateDocumentsLinks and pass the same operation on once its future completes. Validation runs
 * in two passes. The first is a local pass over each link's ID count and ID format. The second
 * runs one AQL query per target collection, for link IDs that do not belong to documents in the
 * batch itself. Failures are thrown straight from the call rather than carried in the future, and
 * every normal return completes with true.
 */
package sx.microservices.framework.storage.handler.impl;

import com.arangodb.ArangoCursor;

import io.micronaut.configuration.arango.ArangoClient;
import io.micronaut.core.annotation.NonNull;

import jakarta.inject.Singleton;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import sx.microservices.framework.config.database.RegistryDatabaseConfig;
import sx.microservices.framework.error.NotFoundException;
import sx.microservices.framework.error.UnprocessableException;
import sx.microservices.framework.model.Link;
import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.service.schema.SchemaManager;
import sx.microservices.framework.storage.query.Query;
import sx.microservices.framework.util.ArangoUtils;
import sx.microservices.framework.util.DocumentUtils;
import sx.microservices.framework.util.FileUtils;
import sx.microservices.registry.handlers.HandlerPhase;
import sx.microservices.registry.handlers.HandlerStage;
import sx.microservices.registry.handlers.contract.CreateHandler;
import sx.microservices.registry.handlers.contract.SaveHandler;
import sx.microservices.registry.handlers.contract.UpdateHandler;
import sx.microservices.registry.handlers.contract.operation.CreateOperation;
import sx.microservices.registry.handlers.contract.operation.SaveOperation;
import sx.microservices.registry.handlers.contract.operation.UpdateOperation;
import sx.microservices.registry.handlers.security.UserContext;

/**
 * Handle for each operation (create, update, save) to validate links for documents batch.
 */
@Singleton
@RequiredArgsConstructor
@Slf4j
public class DocumentSaveLinksValidationHandler implements
    CreateHandler<Document>, UpdateHandler<Document>, SaveHandler<Document> {

  private final SchemaManager schemaManager;
  private final ArangoClient arangoClient;
  private final RegistryDatabaseConfig databaseConfig;
  private final String validateQuery = FileUtils.getAqlFromResources("aql/core/ValidateLinkQuery.aql");

  @NonNull
  @Override
  public CompletableFuture<CreateOperation<Document>> handle(@NonNull CreateOperation<Document> operation) {
    // The boolean result is discarded. Any validation failure has already been thrown before a
    // future exists, so a returned future always carries the unchanged operation.
    return validateDocumentsLinks(operation.getDocuments(), operation.context())
        .thenApply(r -> operation);
  }

  @NonNull
  @Override
  public CompletableFuture<SaveOperation<Document>> handle(@NonNull SaveOperation<Document> operation) {
    return validateDocumentsLinks(operation.getDocuments(), operation.context())
        .thenApply(r -> operation);
  }

  @NonNull
  @Override
  public CompletableFuture<UpdateOperation<Document>> handle(@NonNull UpdateOperation<Document> operation) {
    return validateDocumentsLinks(operation.getDocuments(), operation.context())
        .thenApply(r -> operation);
  }

  /**
   * Validate Links for in place documents. First simple validation will be performed inside one operation,
   * then the linked IDs will be checked for existence in the database.
   */
  public CompletableFuture<Boolean> validateDocumentsLinks(Collection<Document> documents,
      @NonNull UserContext context) {
    // Short-circuits when no document in the batch has any link, including an empty batch, so no
    // database access happens.
    Optional<Link> anyLink = documents.stream()
        .flatMap(d -> d.getLinks().stream()).findAny();
    if (anyLink.isEmpty()) {
      log.trace("No Documents for link validation found so skipping validation for {}", context);
      return CompletableFuture.completedFuture(true);
    }
    for (Document document : documents) {
      for (Link link : document.getLinks()) {
        // A link holding several IDs is accepted only when it is declared one-to-many. For
        // example, IDs [a, b] on a one-to-one field fail here with UnprocessableException.
        if (link.haveValueMany() && !link.isOneToMany()) {
          throw new UnprocessableException(
              "{} with ID '{}' link field '{}' is One to One, but got more that one ID",
              document.getSchema(), document.getId(), link.getField());
        }
        //Check ID is malformed
        Optional<String> malformedLinkId = link.getIds().stream()
            .filter(DocumentUtils::isIdMalformed).findFirst();
        // Only the first malformed ID of a link is reported, and the whole check stops at the
        // first bad link in the batch.
        if (malformedLinkId.isPresent()) {
          throw new UnprocessableException(
              "Malformed link ID '{}' for field '{}' in document '{}' with ID '{}'",
              malformedLinkId.get(), link.getField(), document.getSchema(), document.getId());
        }
      }
    }

    // IDs of documents in this batch are excluded from the existence check. A link from A to B,
    // where both are in the same batch, passes without a query.
    Set<String> modelIdsToSave = DocumentUtils.getDocumentIdsUnique(documents);
    // Links are flattened and then grouped by the collection resolved from each link's schema.
    // Each map key becomes one query.
    Map<String, List<Link>> groupedByCollection = documents.stream()
        .flatMap(t -> t.getLinks().stream())
        .flatMap(l -> l.flatten().stream())
        .filter(l -> !modelIdsToSave.contains(l.getId()))
        .collect(Collectors.groupingBy(l -> schemaManager.getCollectionOrThrow(l.getSchema())));
    // Empty when every link target is a document of this same batch.
    if (groupedByCollection.isEmpty()) {
      log.trace("No documents for link validation found so skipping validation for {}", context);
      return CompletableFuture.completedFuture(true);
    }

    List<Query> queries = groupedByCollection.entrySet().stream()
        .map(e -> {
              // Only IDs passing isIdValid are sent. The same filter builds targetedLinks below,
              // so an ID that fails it is neither queried nor reported as missing.
              String[] linkIds = e.getValue().stream().map(Link::getId)
                  .filter(DocumentUtils::isIdValid).toArray(String[]::new);
              return new Query(validateQuery)
                  .variables(Map.of(
                      "@collection", e.getKey(),
                      "input_targets", linkIds
                  ));
            }
        ).toList();

    try {
      HashSet<String> foundIds = new HashSet<>();
      for (Query query : queries) {
        // Queries run one after another and block the calling thread, using options from the user
        // context. Returned IDs from all collections are merged into one set.
        ArangoCursor<String> cursor = arangoClient.db().query(query.getQuery(),
            query.getVars(), databaseConfig.getOptions(context), String.class);
        foundIds.addAll(ArangoUtils.collect(cursor, log, "VALIDATE"));
      }

      //Get all links with valid IDs to validate
      Set<Link> targetedLinks = groupedByCollection.values().stream()
          .flatMap(Collection::stream)
          .filter(l -> DocumentUtils.isIdValid(l.getId()))
          .collect(Collectors.toSet());
      Set<String> targetedIds = targetedLinks.stream()
          .map(Link::getId).collect(Collectors.toSet());
      // What remains are targets that no query returned. For example, targets {x, y} with found
      // {x} leave {y}, which raises NotFoundException.
      targetedIds.removeAll(foundIds);
      if (!targetedIds.isEmpty()) {
        // The message names the schema of the first document only, even when the batch mixes
        // schemas.
        String schema = documents.iterator().next().getSchema();
        Set<String> schemas = targetedLinks.stream()
            .filter(l -> targetedIds.contains(l.getId()))
            .map(Link::getSchema).collect(Collectors.toSet());
        throw new NotFoundException("Linking '{}' to Non Existing {} with IDs: {}",
            schema, schemas, targetedIds.toString());
      }
      return CompletableFuture.completedFuture(true);
    } catch (NotFoundException e) {
      // Rethrown as-is so the generic catch below does not convert it into a database error.
      throw e;
    } catch (Exception e) {
      // Any other failure inside the block, including query errors, is converted by
      // ArangoUtils.getDbException with "edges" passed along.
      throw ArangoUtils.getDbException(e, List.of("edges"));
    }
  }

  @Override
  public int getOrder() {
    // Placed 10 positions past the base order of the VALIDATION phase.
    return HandlerPhase.VALIDATION.getOrder() + 10;
  }

  @NonNull
  @Override
  public HandlerStage stage() {
    // Runs in the BEFORE stage so an invalid batch is rejected before it is stored.
    return HandlerStage.BEFORE;
  }

  @Override
  public boolean support(@NonNull String schema) {
    //Supports for all models inherited from Document
    return true;
  }

}
