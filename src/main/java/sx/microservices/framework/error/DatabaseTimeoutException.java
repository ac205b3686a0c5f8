/*
 * Database error reported as 408 Request Timeout with a fixed message prefix. Neither constructor
 * sets httpCode or errorCode.
 */
package sx.microservices.framework.error;

import com.arangodb.ArangoDBException;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.http.HttpStatus;

public class DatabaseTimeoutException extends DatabaseException {

    public DatabaseTimeoutException() {
        super("Operation was aborted by database due to timeout");
    }

    public DatabaseTimeoutException(ArangoDBException e) {
        // Only the driver's message text is appended to the prefix. The driver exception is not
        // kept as the cause, and its codes are not copied.
        super("Operation was aborted by database due to timeout and " + e.getMessage());
    }

    @Override
    @NonNull
    public HttpStatus status() {
        return HttpStatus.REQUEST_TIMEOUT;
    }
}
