/*
 * Contract for handlers that take a create operation over documents of type T and return a future
 * of an operation to pass on.
 */
package sx.microservices.registry.handlers.contract;

import java.util.concurrent.CompletableFuture;

import sx.microservices.registry.handlers.Document;
import sx.microservices.registry.handlers.Handler;
import sx.microservices.registry.handlers.contract.operation.CreateOperation;

/**
 * Handles {@link CreateOperation}.
 *
 * @param <T> the document type
 */
public interface CreateHandler<T extends Document> extends Handler {

    /**
     * Type-wise, the input's asFuture or failFuture result, or a copy from
     * CreateOperation.builder, fits this return.
     */
    CompletableFuture<CreateOperation<T>> handle(CreateOperation<T> operation);
}
