package sx.microservices.registry.handlers.contract;

import java.util.concurrent.CompletableFuture;

import sx.microservices.registry.handlers.Handler;
import sx.microservices.registry.handlers.contract.operation.DeleteHideOperation;

/**
 * Handles {@link DeleteHideOperation}. Implementations return a future of the (possibly rebuilt) operation.
 */
@SuppressWarnings("rawtypes")
public interface DeleteHideHandler extends Handler {

    CompletableFuture handle(DeleteHideOperation operation);
}
