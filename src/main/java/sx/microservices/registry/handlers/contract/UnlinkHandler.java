/*
 * Contract for handlers that take an unlink operation over documents of type T and return a future
 * of an operation to pass on.
 */
package sx.microservices.registry.handlers.contract;

import java.util.concurrent.CompletableFuture;

import sx.microservices.registry.handlers.Document;
import sx.microservices.registry.handlers.Handler;
import sx.microservices.registry.handlers.contract.operation.UnlinkOperation;

/**
 * Handles {@link UnlinkOperation}.
 *
 * @param <T> the document type
 */
public interface UnlinkHandler<T extends Document> extends Handler {

    /**
     * The input's asFuture or failFuture result, or a copy from UnlinkOperation.builder, fits this
     * return type.
     */
    CompletableFuture<UnlinkOperation<T>> handle(UnlinkOperation<T> operation);
}
