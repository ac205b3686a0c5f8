/*
 * Contract for handlers that take a single-document find operation over type T and return a future
 * of an operation to pass on.
 */
package sx.microservices.registry.handlers.contract;

import java.util.concurrent.CompletableFuture;

import sx.microservices.registry.handlers.Document;
import sx.microservices.registry.handlers.Handler;
import sx.microservices.registry.handlers.contract.operation.FindOperation;

/**
 * Handles {@link FindOperation}.
 *
 * @param <T> the document type
 */
public interface FindHandler<T extends Document> extends Handler {

    /**
     * The input's asFuture or failFuture result, or a copy from FindOperation.builder, fits this
     * return type.
     */
    CompletableFuture<FindOperation<T>> handle(FindOperation<T> operation);
}
