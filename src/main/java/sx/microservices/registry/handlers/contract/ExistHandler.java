package sx.microservices.registry.handlers.contract;

import java.util.concurrent.CompletableFuture;

import sx.microservices.registry.handlers.Handler;
import sx.microservices.registry.handlers.contract.operation.ExistOperation;

/**
 * Handles {@link ExistOperation}. Implementations return a future of the (possibly rebuilt) operation.
 */
@SuppressWarnings("rawtypes")
public interface ExistHandler extends Handler {

    CompletableFuture handle(ExistOperation operation);
}
