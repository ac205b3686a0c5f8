/*
 * Database error built only from a formatter, so its codes are null. status() always returns 405
 * Method Not Allowed.
 */
package sx.microservices.framework.error;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.http.HttpStatus;

public class ViewException extends DatabaseException {

    public ViewException(String formatter, Object... vars) {
        super(formatter, vars);
    }

    @Override
    @NonNull
    public HttpStatus status() {
        return HttpStatus.METHOD_NOT_ALLOWED;
    }
}
