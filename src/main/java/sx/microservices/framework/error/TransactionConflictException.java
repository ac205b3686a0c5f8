/*
 * Database error always reported as 409 Conflict. It is built either from a formatter or from a
 * collection of names plus a cause, and both routes leave the database codes null.
 */
package sx.microservices.framework.error;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.http.HttpStatus;

import java.util.Collection;

public class TransactionConflictException extends DatabaseException {

    public TransactionConflictException(Collection<String> collections, Throwable cause) {
        // The collection's own text form is appended to the fixed message, so the names appear as
        // that collection prints them.
        super("Write-Write conflict occurred while multiple transactions simultaneously modified same document from one of collections: " + collections, cause);
    }

    public TransactionConflictException(String formatter, Object... vars) {
        super(formatter, vars);
    }

    @Override
    @NonNull
    public HttpStatus status() {
        return HttpStatus.CONFLICT;
    }
}
