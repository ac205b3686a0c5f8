package sx.microservices.registry.handlers.contract;

import java.util.concurrent.CompletableFuture;

import sx.microservices.registry.handlers.Handler;
import sx.microservices.registry.handlers.contract.operation.CountOperation;

/**
 * Handles {@link CountOperation}. Implementations return a future of the (possibly rebuilt) operation.
 */
@SuppressWarnings("rawtypes")
public interface CountHandler extends Handler {

    CompletableFuture handle(CountOperation operation);
}
