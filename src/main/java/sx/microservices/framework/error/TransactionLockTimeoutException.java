/*
 * Database error reported as 423 Locked. It appends the collection names to a fixed message and
 * keeps the cause, while the database codes stay null.
 */
package sx.microservices.framework.error;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.http.HttpStatus;

import java.util.Collection;

public class TransactionLockTimeoutException extends DatabaseException {

    public TransactionLockTimeoutException(Collection<String> collections, Throwable cause) {
        super("Transaction Lock Timeout: Too many concurrent requests for one of collections: " + collections, cause);
    }

    @Override
    @NonNull
    public HttpStatus status() {
        return HttpStatus.LOCKED;
    }
}
