/*
 * Registry error reported as 417 Expectation Failed. RegistryException builds its message from the
 * formatter string and the vars that fill it.
 */
package sx.microservices.framework.error;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.http.HttpStatus;

import sx.microservices.registry.handlers.error.RegistryException;

public class BusinessLogicException extends RegistryException {

    public BusinessLogicException(String formatter, Object... vars) {
        super(formatter, vars);
    }

    @Override
    @NonNull
    public HttpStatus status() {
        return HttpStatus.EXPECTATION_FAILED;
    }

}
