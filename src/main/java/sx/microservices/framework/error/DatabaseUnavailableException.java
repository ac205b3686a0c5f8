/*
 * Database error always reported as 503 Service Unavailable. It is built either from a formatter
 * with vars or from an ArangoDBException, whose codes stay readable through the getters.
 */
package sx.microservices.framework.error;

import com.arangodb.ArangoDBException;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.http.HttpStatus;

public class DatabaseUnavailableException extends DatabaseException {

    public DatabaseUnavailableException(String formatter, Object... vars) {
        super(formatter, vars);
    }

    public DatabaseUnavailableException(ArangoDBException e) {
        super(e);
    }

    @NonNull
    @Override
    public HttpStatus status() {
        return HttpStatus.SERVICE_UNAVAILABLE;
    }
}
