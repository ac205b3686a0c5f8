/*
 * Checks create, save, update and unlink operations before they are carried out: each document
 * must be non-null and have an ID that DocumentUtils does not flag as malformed, and no two
 * documents in one operation may share an ID. Create and save also give a random UUID to documents
 * whose ID is empty. Any failed check throws UnprocessableException; otherwise the same operation
 * object is handed back through asFuture. The handler runs in the validation phase, at the BEFORE
 * stage, for every schema.
 */
package sx.microservices.framework.storage.handler.impl;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.util.StringUtils;

import jakarta.inject.Singleton;

import java.util.Collection;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import sx.microservices.framework.error.UnprocessableException;
import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.util.DocumentUtils;
import sx.microservices.registry.handlers.HandlerPhase;
import sx.microservices.registry.handlers.HandlerStage;
import sx.microservices.registry.handlers.contract.CreateHandler;
import sx.microservices.registry.handlers.contract.SaveHandler;
import sx.microservices.registry.handlers.contract.UnlinkHandler;
import sx.microservices.registry.handlers.contract.UpdateHandler;
import sx.microservices.registry.handlers.contract.operation.CreateOperation;
import sx.microservices.registry.handlers.contract.operation.DocumentOperation;
import sx.microservices.registry.handlers.contract.operation.SaveOperation;
import sx.microservices.registry.handlers.contract.operation.UnlinkOperation;
import sx.microservices.registry.handlers.contract.operation.UpdateOperation;

/**
 * Validates documents on basic level. Checks for duplicates, basic consistency and generate IDs if required
 *
 */
@Singleton
public class DocumentIdentifierValidationHandler implements CreateHandler<Document>, UpdateHandler<Document>, SaveHandler<Document>,
        UnlinkHandler<Document> {

    @Override
    @NonNull
    public CompletableFuture<CreateOperation<Document>> handle(@NonNull CreateOperation<Document> operation) {
        validateCreateOperation(operation);
        return operation.asFuture();
    }

    @Override
    @NonNull
    public CompletableFuture<SaveOperation<Document>> handle(@NonNull SaveOperation<Document> operation) {
        // Save goes through the create path, so saved documents without an ID also get a generated
        // one.
        validateCreateOperation(operation);
        return operation.asFuture();
    }

    @Override
    @NonNull
    public CompletableFuture<UpdateOperation<Document>> handle(@NonNull UpdateOperation<Document> operation) {
        // The update path never generates IDs, so a document with an empty ID goes straight to the
        // malformed-ID check, and the outcome rests on DocumentUtils.isIdMalformed.
        validateUpdateOperation(operation);
        return operation.asFuture();
    }

    @Override
    @NonNull
    public CompletableFuture<UnlinkOperation<Document>> handle(@NonNull UnlinkOperation<Document> operation) {
        // Unlink uses the same rules as update, so no IDs are generated here either.
        validateUpdateOperation(operation);
        return operation.asFuture();
    }

    private void validateCreateOperation(DocumentOperation<Document> operation) {
        for (Document document : operation.getDocuments()) {
            validateDocument(document, operation.schema());
            // Generation must follow the null check, because it reads document.getId(). It must
            // also come before the malformed-ID and duplicate checks, so that generated IDs are
            // checked as well.
            tryGenerateDocumentIdentifier(document);

            validateMalformedId(document, operation.schema());
        }

        // This runs after the loop so that every document already has its final ID. For example,
        // with IDs "a", "" and "a", the empty one gets a UUID and the third document is rejected
        // as a repeat of "a".
        validateDuplicateIdentifiers(operation.getDocuments(), operation.schema());
    }

    private void validateUpdateOperation(DocumentOperation<Document> operation) {
        for (Document document : operation.getDocuments()) {
            validateDocument(document, operation.schema());

            validateMalformedId(document, operation.schema());
        }

        validateDuplicateIdentifiers(operation.getDocuments(), operation.schema());
    }

    protected void validateMalformedId(Document document, String schema) {
        if (DocumentUtils.isIdMalformed(document.getId())) {
            throw new UnprocessableException("Malformed ID '{}' for Schema '{}'", document.getId(), schema);
        }
    }

    protected void validateDocument(Document document, String schema) {
        if (document == null) {
            throw new UnprocessableException("Nullable document for Schema '{}'", schema);
        }
    }

    protected void tryGenerateDocumentIdentifier(Document document) {
        // StringUtils.isEmpty is true for both null and "", so either one gets a new UUID.
        if (StringUtils.isEmpty(document.getId())) {
            document.setId(UUID.randomUUID().toString());
        }
    }

    protected void validateDuplicateIdentifiers(Collection<Document> documents, String schema) {
        Optional<String> duplicateId = findDuplicateId(documents);
        if (duplicateId.isPresent()) {
            throw new UnprocessableException("Can't process {} with same IDs in single operation: {}", schema, duplicateId.get());
        }
    }

    protected Optional<String> findDuplicateId(@NonNull Collection<Document> documents) {
        // HashSet.add returns false for an ID already seen, so the scan stops at the first repeat
        // and reports only that ID.
        Set<String> ids = new HashSet<>(documents.size());
        for (Document document : documents) {
            if (!ids.add(document.getId())) {
                return Optional.of(document.getId());
            }
        }

        return Optional.empty();
    }

    @Override
    public int getOrder() {
        // The shared validation-phase order decides where this handler runs relative to the other
        // BEFORE handlers.
        return HandlerPhase.VALIDATION.getOrder();
    }

    @Override
    @NonNull
    public HandlerStage stage() {
        return HandlerStage.BEFORE;
    }

    @Override
    public boolean support(@NonNull String schema) {
        // No schema is excluded, so every create, save, update and unlink operation is checked.
        return true;
    }
}
