/*
 * Registry error reported as 409 Conflict. RegistryException builds its message from the formatter
 * and vars.
 */
package sx.microservices.framework.error;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.http.HttpStatus;

import sx.microservices.registry.handlers.error.RegistryException;

public class ConflictException extends RegistryException {

    public ConflictException(String formatter, Object... vars) {
        super(formatter, vars);
    }

    @Override
    @NonNull
    public HttpStatus status() {
        return HttpStatus.CONFLICT;
    }

}
