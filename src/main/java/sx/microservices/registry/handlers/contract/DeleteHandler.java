package sx.microservices.registry.handlers.contract;

import java.util.concurrent.CompletableFuture;

import sx.microservices.registry.handlers.Handler;
import sx.microservices.registry.handlers.contract.operation.DeleteOperation;

/**
 * Handles {@link DeleteOperation}. Implementations return a future of the (possibly rebuilt) operation.
 */
@SuppressWarnings("rawtypes")
public interface DeleteHandler extends Handler {

    CompletableFuture handle(DeleteOperation operation);
}
