/*
 * Registry error reported as 400 Bad Request. It is built from a formatter and vars, and the
 * second constructor also keeps an underlying cause.
 */
package sx.microservices.framework.error;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.http.HttpStatus;

import sx.microservices.registry.handlers.error.RegistryException;

public class ConvertException extends RegistryException {

    public ConvertException(String formatter, Object... vars) {
        super(formatter, vars);
    }

    public ConvertException(String formatter, Throwable cause, Object... vars) {
        super(formatter, cause, vars);
    }

    @Override
    @NonNull
    public HttpStatus status() {
        return HttpStatus.BAD_REQUEST;
    }

}
