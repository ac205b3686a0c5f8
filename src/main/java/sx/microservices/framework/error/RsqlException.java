/*
 * Registry error reported as 400 Bad Request. RegistryException builds its message from the
 * formatter and vars.
 */
package sx.microservices.framework.error;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.http.HttpStatus;

import sx.microservices.registry.handlers.error.RegistryException;

public class RsqlException extends RegistryException {

    public RsqlException(String formatter, Object... vars) {
        super(formatter, vars);
    }

    @Override
    @NonNull
    public HttpStatus status() {
        return HttpStatus.BAD_REQUEST;
    }

}
