/*
 * Registry error reported as 422 Unprocessable Entity. It is built from a formatter and vars, and
 * the second constructor also keeps an underlying cause.
 */
package sx.microservices.framework.error;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.http.HttpStatus;

import sx.microservices.registry.handlers.error.RegistryException;

public class UnprocessableException extends RegistryException {

    public UnprocessableException(String formatter, Object... vars) {
        super(formatter, vars);
    }

    public UnprocessableException(String formatter, Throwable cause, Object... vars) {
        super(formatter, cause, vars);
    }

    @Override
    @NonNull
    public HttpStatus status() {
        return HttpStatus.UNPROCESSABLE_ENTITY;
    }
}
