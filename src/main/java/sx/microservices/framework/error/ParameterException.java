/*
 * Registry error reported as 400 Bad Request. It is built from a formatter and vars, and the
 * second constructor also keeps the underlying cause.
 */
package sx.microservices.framework.error;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.http.HttpStatus;

import sx.microservices.registry.handlers.error.RegistryException;

public class ParameterException extends RegistryException {

    public ParameterException(String formatter, Object... vars) {
        super(formatter, vars);
    }

    public ParameterException(String formatter, Throwable cause, Object... vars) {
        super(formatter, cause, vars);
    }

    @Override
    @NonNull
    public HttpStatus status() {
        return HttpStatus.BAD_REQUEST;
    }

}
