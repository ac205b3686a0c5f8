/*
 * Registry error whose status() always reports 422 Unprocessable Entity. RegistryException builds
 * the message from the formatter and vars arguments.
 */
package sx.microservices.framework.error;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.http.HttpStatus;

import sx.microservices.registry.handlers.error.RegistryException;

public class AvroException extends RegistryException {

    public AvroException(String formatter, Object... vars) {
        super(formatter, vars);
    }

    @Override
    @NonNull
    public HttpStatus status() {
        return HttpStatus.UNPROCESSABLE_ENTITY;
    }

}
