/*
 * Contract for handlers that take an update operation over documents of type T and return a future
 * of an operation to pass on.
 */
package sx.microservices.registry.handlers.contract;

import java.util.concurrent.CompletableFuture;

import sx.microservices.registry.handlers.Document;
import sx.microservices.registry.handlers.Handler;
import sx.microservices.registry.handlers.contract.operation.UpdateOperation;

/**
 * Handles {@link UpdateOperation}.
 *
 * @param <T> the document type
 */
public interface UpdateHandler<T extends Document> extends Handler {

    /**
     * The returned future must carry an UpdateOperation of the same document type, so later
     * handlers get the same kind of operation.
     */
    CompletableFuture<UpdateOperation<T>> handle(UpdateOperation<T> operation);
}
