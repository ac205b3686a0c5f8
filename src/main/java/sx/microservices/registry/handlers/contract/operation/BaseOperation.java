package sx.microservices.registry.handlers.contract.operation;

import java.util.concurrent.CompletableFuture;

import sx.microservices.registry.handlers.security.UserContext;

/**
 * The non-generic root of {@link Operation}. It is kept free of type parameters so that its generic
 * methods keep their types on a raw {@code Operation} (e.g. {@code <O extends Operation>}).
 */
public interface BaseOperation {

    /**
     * @return the operation kind, e.g. {@code find}
     */
    String name();

    String schema();

    String collection();

    UserContext context();

    /**
     * @return true once the operation was completed or failed
     */
    boolean isFinished();

    /**
     * @return true if a failure is recorded
     */
    boolean isFailed();

    /**
     * @return the recorded failure or null
     */
    Throwable exception();

    /**
     * Records the failure and marks the operation finished.
     *
     * @return this operation
     */
    <X extends BaseOperation> X fail(Throwable e);

    /**
     * Records the failure like {@link #fail(Throwable)}.
     *
     * @return a completed future of this operation
     */
    <X extends BaseOperation> CompletableFuture<X> failFuture(Throwable e);
}
