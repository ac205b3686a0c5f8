/*
 * Contract for handlers that take a search operation over documents of type T and return a future
 * of an operation to pass on.
 */
package sx.microservices.registry.handlers.contract;

import java.util.concurrent.CompletableFuture;

import sx.microservices.registry.handlers.Document;
import sx.microservices.registry.handlers.Handler;
import sx.microservices.registry.handlers.contract.operation.SearchOperation;

/**
 * Handles {@link SearchOperation}.
 *
 * @param <T> the document type
 */
public interface SearchHandler<T extends Document> extends Handler {

    /**
     * The input's asFuture or failFuture result, or a copy from SearchOperation.builder, fits this
     * return type.
     */
    CompletableFuture<SearchOperation<T>> handle(SearchOperation<T> operation);
}
