package sx.microservices.registry.handlers.contract.operation;

import java.util.Optional;

/**
 * A storage operation passed along the handler chain.
 *
 * @param <R> the result type
 */
public interface Operation<R> extends BaseOperation {

    /**
     * @return the result, empty if none
     * @throws RuntimeException the recorded failure, if any
     */
    Optional<R> resultOrThrowFail();
}
