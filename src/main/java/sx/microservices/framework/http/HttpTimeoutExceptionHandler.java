/*
 * Answers a request that failed with TimeoutException with a fixed JSON failure message and 408
 * Request Timeout. It reads the same request attribute as the registry handler to log which user
 * context the slow request belonged to. It also follows the shared configuration's stack-trace
 * flag.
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

import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sx.microservices.framework.config.http.RegistryHttpExceptionHandlerConfig;
import sx.microservices.framework.model.dto.Response;
import sx.microservices.framework.util.BeanUtils;
import sx.microservices.management.context.UserContext;

/**
 * Can be switched off through registry.http.exception-handler.timeout-enabled; it stays on when
 * the property is absent.
 */
@Produces("application/json;charset=utf-8")
@Requires(
        property = "registry.http.exception-handler.timeout-enabled",
        value = "true",
        defaultValue = "true"
)
@Singleton
public class HttpTimeoutExceptionHandler implements ExceptionHandler<TimeoutException, HttpResponse> {

    //region Fields
    private static final String TIMEOUT_MESSAGE = "Request execution took too long time to complete!";

    private final Logger logger = LoggerFactory.getLogger(BeanUtils.getBeanOriginal(this.getClass()));
    private final RegistryHttpExceptionHandlerConfig config;
    //endregion

    //region Constructor
    @Inject
    public HttpTimeoutExceptionHandler(RegistryHttpExceptionHandlerConfig config) {
        this.config = config;
    }
    //endregion

    //region IMPLEMENTATION
    @Override
    public HttpResponse handle(HttpRequest request, TimeoutException e) {
        // Null when no user context of this type was stored on the request.
        final UserContext context = (UserContext) request.getAttribute(RegistryHttpToUserContextConverter.PROPERTY_REQUEST_USER_CONTEXT)
                .filter(v -> v instanceof UserContext)
                .orElse(null);

        // Unlike the registry handler, this warning is not wrapped in an isWarnEnabled check.
        logger.warn("Request execution took too long time to complete for {}", context);

        if (config.isPrintStackTrace()) {
            logger.warn(e.getMessage(), e);
        }

        // The exception's own message is never sent; clients always get TIMEOUT_MESSAGE with
        // status 408.
        return Response.failed(TIMEOUT_MESSAGE)
                .asHttp(HttpStatus.REQUEST_TIMEOUT);
    }
    //endregion
}
