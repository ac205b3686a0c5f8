/*
 * Registry error reported as 429 Too Many Requests. It can be built from the fixed MSG text, or
 * from a formatter with optional cause and vars.
 */
package sx.microservices.framework.error;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.http.HttpStatus;

import sx.microservices.registry.handlers.error.RegistryException;

public class CircuitBreakerException extends RegistryException {

    public static final String MSG = "Service had Too Many Requests and CircuitBreaker is OPEN and does not permit further call, Service need time to recover.";

    /**
     * The no-argument form passes MSG as the formatter with no vars, so MSG must not contain any
     * placeholders.
     */
    public CircuitBreakerException() {
        this(MSG);
    }

    public CircuitBreakerException(String formatter, Object... vars) {
        super(formatter, vars);
    }

    public CircuitBreakerException(String formatter, Throwable cause, Object... vars) {
        super(formatter, cause, vars);
    }

    @Override
    @NonNull
    public HttpStatus status() {
        return HttpStatus.TOO_MANY_REQUESTS;
    }

}
