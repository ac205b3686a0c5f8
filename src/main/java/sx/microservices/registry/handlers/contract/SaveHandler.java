/*
 * Contract for handlers that take a save operation over documents of type T and return a future of
 * an operation to pass on.
 */
package sx.microservices.registry.handlers.contract;

import java.util.concurrent.CompletableFuture;

import sx.microservices.registry.handlers.Document;
import sx.microservices.registry.handlers.Handler;
import sx.microservices.registry.handlers.contract.operation.SaveOperation;

/**
 * Handles {@link SaveOperation}.
 *
 * @param <T> the document type
 */
public interface SaveHandler<T extends Document> extends Handler {

    /**
     * The input's asFuture or failFuture result, or a copy from SaveOperation.builder, fits this
     * return type.
     */
    CompletableFuture<SaveOperation<T>> handle(SaveOperation<T> operation);
}
