/*
 * Database error reported as 410 Gone. It prefixes the given message with a fixed sentence and
 * keeps the cause, but leaves the database codes null.
 */
package sx.microservices.framework.error;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.http.HttpStatus;

public class TransactionLifetimeException extends DatabaseException {

    public TransactionLifetimeException(String message, Throwable cause) {
        super("Transaction life time probably exceeded by database perspective: " + message, cause);
    }

    @Override
    @NonNull
    public HttpStatus status() {
        return HttpStatus.GONE;
    }
}
