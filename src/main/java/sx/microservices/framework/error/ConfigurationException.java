/*
 * Registry error reported as 500 Internal Server Error. The two constructors differ only in
 * whether a cause is passed on to RegistryException together with the formatter and vars.
 */
package sx.microservices.framework.error;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.http.HttpStatus;

import sx.microservices.registry.handlers.error.RegistryException;

public class ConfigurationException extends RegistryException {

    public ConfigurationException(String formatter, Object... vars) {
        super(formatter, vars);
    }

    public ConfigurationException(String formatter, Throwable cause, Object... vars) {
        super(formatter, cause, vars);
    }

    @Override
    @NonNull
    public HttpStatus status() {
        return HttpStatus.INTERNAL_SERVER_ERROR;
    }

}
