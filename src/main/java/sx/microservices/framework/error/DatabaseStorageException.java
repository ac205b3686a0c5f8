/*
 * Wraps an ArangoDBException with all its codes copied, but status() always reports 507
 * Insufficient Storage.
 */
package sx.microservices.framework.error;

import com.arangodb.ArangoDBException;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.http.HttpStatus;

public class DatabaseStorageException extends DatabaseException {

    public DatabaseStorageException(ArangoDBException e) {
        super(e);
    }

    @Override
    @NonNull
    public HttpStatus status() {
        return HttpStatus.INSUFFICIENT_STORAGE;
    }
}
