/*
 * Registry error reported as 408 Request Timeout. The two constructors differ only in whether a
 * cause is passed on together with the formatter and vars.
 */
package sx.microservices.framework.error;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.http.HttpStatus;

import sx.microservices.registry.handlers.error.RegistryException;

public class OperationTimeoutException extends RegistryException {

    public OperationTimeoutException(String formatter, Object... vars) {
        super(formatter, vars);
    }

    public OperationTimeoutException(String formatter, Throwable cause, Object... vars) {
        super(formatter, cause, vars);
    }

    @Override
    @NonNull
    public HttpStatus status() {
        return HttpStatus.REQUEST_TIMEOUT;
    }

}
