/*
 * Registry error reported as 500 Internal Server Error. It is built from a formatter and vars, and
 * the second constructor also keeps an underlying cause.
 */
package sx.microservices.framework.error;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.http.HttpStatus;

import sx.microservices.registry.handlers.error.RegistryException;

public class OperationException extends RegistryException {

    public OperationException(String formatter, Object... vars) {
        super(formatter, vars);
    }

    public OperationException(String formatter, Throwable cause, Object... vars) {
        super(formatter, cause, vars);
    }

    @Override
    @NonNull
    public HttpStatus status() {
        return HttpStatus.INTERNAL_SERVER_ERROR;
    }

}
