/*
 * Wraps an ArangoDBException through the DatabaseException constructor that copies its codes, but
 * status() always returns 422 and ignores those codes.
 */
package sx.microservices.framework.error;

import com.arangodb.ArangoDBException;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.http.HttpStatus;

public class DatabaseConstraintException extends DatabaseException {

    public DatabaseConstraintException(ArangoDBException e) {
        super(e);
    }

    @Override
    @NonNull
    public HttpStatus status() {
        return HttpStatus.UNPROCESSABLE_ENTITY;
    }
}
