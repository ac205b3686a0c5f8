package sx.microservices.management.context.convert;

import io.micronaut.core.convert.ConversionContext;
import io.micronaut.core.convert.TypeConverter;
import io.micronaut.http.HttpRequest;

import jakarta.inject.Singleton;

import java.util.Optional;

import sx.microservices.management.context.UserContext;
import sx.microservices.registry.handlers.security.impl.UserContextImpl;

/**
 * Makes the {@link UserContext} of an HTTP request. The request carries no context data here, so
 * every request gets an empty context.
 */
@Singleton
public class HttpRequestToUserContextConverter implements TypeConverter<HttpRequest<?>, UserContext> {

    @Override
    public Optional<UserContext> convert(HttpRequest<?> request, Class<UserContext> targetType, ConversionContext context) {
        return Optional.of(UserContextImpl.builder(null).build());
    }
}
