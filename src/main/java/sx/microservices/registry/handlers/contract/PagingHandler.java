/*
 * Contract for handlers that take a page-reading operation over documents of type T and return a
 * future of an operation to pass on.
 */
package sx.microservices.registry.handlers.contract;

import java.util.concurrent.CompletableFuture;

import sx.microservices.registry.handlers.Document;
import sx.microservices.registry.handlers.Handler;
import sx.microservices.registry.handlers.contract.operation.PagingOperation;

/**
 * Handles {@link PagingOperation}.
 *
 * @param <T> the document type
 */
public interface PagingHandler<T extends Document> extends Handler {

    /**
     * The input's asFuture or failFuture result, or a copy from PagingOperation.builder, fits this
     * return type.
     */
    CompletableFuture<PagingOperation<T>> handle(PagingOperation<T> operation);
}
