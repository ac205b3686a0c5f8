/*
 * Registry error reported as 401 Unauthorized. RegistryException builds its message from the
 * formatter and vars.
 */
package sx.microservices.framework.error;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.http.HttpStatus;

import sx.microservices.registry.handlers.error.RegistryException;

public class UnauthorizedException extends RegistryException {

    public UnauthorizedException(String formatter, Object... vars) {
        super(formatter, vars);
    }

    @Override
    @NonNull
    public HttpStatus status() {
        return HttpStatus.UNAUTHORIZED;
    }
}
