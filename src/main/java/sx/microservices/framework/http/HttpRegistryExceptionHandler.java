/*
 * Turns a RegistryException reaching the HTTP server into a JSON failure response, taking its
 * status from the exception. Before answering it reads the user context that
 * RegistryHttpToUserContextConverter stored on the request, so the warning names whose call
 * failed.
 */
package sx.microservices.framework.http;

import io.micronaut.context.annotation.Requires;
import io.micronaut.http.HttpRequest;
import io.micronaut.http.HttpResponse;
import io.micronaut.http.HttpStatus;
import io.micronaut.http.annotation.Produces;
import io.micronaut.http.server.exceptions.ExceptionHandler;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sx.microservices.framework.config.http.RegistryHttpExceptionHandlerConfig;
import sx.microservices.framework.model.dto.Response;
import sx.microservices.framework.util.BeanUtils;
import sx.microservices.management.context.UserContext;
import sx.microservices.registry.handlers.error.RegistryException;

/**
 * Active unless registry.http.exception-handler.registry-enabled is set to something other than
 * true; an absent property counts as true.
 */
@Produces("application/json;charset=utf-8")
@Requires(
        property = "registry.http.exception-handler.registry-enabled",
        value = "true",
        defaultValue = "true"
)
@Singleton
public class HttpRegistryExceptionHandler implements ExceptionHandler<RegistryException, HttpResponse> {

    //region Fields
    private final Logger logger = LoggerFactory.getLogger(BeanUtils.getBeanOriginal(this.getClass()));
    private final RegistryHttpExceptionHandlerConfig config;
    //endregion

    //region Constructor
    @Inject
    public HttpRegistryExceptionHandler(RegistryHttpExceptionHandlerConfig config) {
        this.config = config;
    }
    //endregion

    //region IMPLEMENTATION
    @Override
    public HttpResponse handle(HttpRequest request, RegistryException e) {
        // Gives null when the attribute is missing or holds another type, and the log line then
        // prints null.
        final UserContext context = (UserContext) request.getAttribute(RegistryHttpToUserContextConverter.PROPERTY_REQUEST_USER_CONTEXT)
                .filter(v -> v instanceof UserContext)
                .orElse(null);

        // The same status is logged and returned to the client.
        final HttpStatus status = e.status();

        if (logger.isWarnEnabled()) {
            logger.warn(
                    "Request failed with status '{}' due to: [{}] {} for {}",
                    status.getCode(), e.getClass().getSimpleName(), e.getMessage(), context
            );

            // The stack trace is written only when warnings are enabled and the config flag is
            // set.
            if (config.isPrintStackTrace()) {
                logger.warn(e.getMessage(), e);
            }
        }

        // The exception message becomes the failure text the client sees.
        return Response.failed(e.getMessage())
                .asHttp(status);
    }
    //endregion
}
