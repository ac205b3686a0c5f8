/*
 * Converts an HTTP request into a registry user context by delegating to the management-level
 * converter and copying its result with two extra properties. Each successful conversion is also
 * saved on the request under PROPERTY_REQUEST_USER_CONTEXT, where the exception handlers in this
 * package read it back when logging failures.
 */
package sx.microservices.framework.http;

import io.micronaut.core.convert.ConversionContext;
import io.micronaut.core.convert.TypeConverter;
import io.micronaut.http.HttpRequest;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.Optional;

import sx.microservices.management.context.convert.HttpRequestToUserContextConverter;
import sx.microservices.registry.handlers.security.UserContext;
import sx.microservices.registry.handlers.security.impl.UserContextImpl;

@Singleton
public class RegistryHttpToUserContextConverter implements TypeConverter<HttpRequest<?>, UserContext> {

    //region Constants
    static final String PROPERTY_REQUEST_USER_CONTEXT = "_request_user_context";
    //endregion

    //region Constructor
    private final HttpRequestToUserContextConverter userContextConverter;
    @Inject
    public RegistryHttpToUserContextConverter(HttpRequestToUserContextConverter userContextConverter) {
        this.userContextConverter = userContextConverter;
    }
    //endregion

    //region IMPLEMENTATION
    @SuppressWarnings("unchecked")
    @Override
    public Optional<UserContext> convert(HttpRequest<?> request, Class<UserContext> targetType, ConversionContext context) {
        // An empty result from the delegate stays empty, so the request attribute is then left
        // unset.
        return userContextConverter.convert(request, sx.microservices.management.context.UserContext.class, context)
                .map(c -> {
                    // The copy records when handling started, in epoch milliseconds, and marks the
                    // origin as http.
                    final UserContext userContext = (UserContext) UserContextImpl.builder(c)
                            .setProperty("_operation_started", System.currentTimeMillis())
                            .setProperty("_operation_origin", "http")
                            .build();

                    // Stored before returning so the exception handlers can find this context for
                    // the same request.
                    request.setAttribute(PROPERTY_REQUEST_USER_CONTEXT, userContext);
                    return userContext;
                });
    }
    //endregion
}
