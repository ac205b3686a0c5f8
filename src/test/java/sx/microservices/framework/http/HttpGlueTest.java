/*
 * Starts an embedded Micronaut server with a test controller and uses a real HTTP client to check
 * how requests become UserContext objects and how errors become JSON responses. /glue/context
 * converts the request and returns the context's origin and start-time properties, plus whether
 * the same context object was stored on the request. /glue/missing throws a NotFoundException and
 * /glue/slow a TimeoutException. error() expects the client to throw and returns the decoded error
 * body.
 */
package sx.microservices.framework.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.micronaut.context.ApplicationContext;
import io.micronaut.core.convert.ConversionContext;
import io.micronaut.http.HttpRequest;
import io.micronaut.http.HttpStatus;
import io.micronaut.http.annotation.Controller;
import io.micronaut.http.annotation.Get;
import io.micronaut.http.client.HttpClient;
import io.micronaut.http.client.exceptions.HttpClientResponseException;
import io.micronaut.runtime.server.EmbeddedServer;

import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.Test;

import sx.microservices.framework.error.NotFoundException;
import sx.microservices.framework.support.ArangoStandIn;
import sx.microservices.registry.handlers.security.UserContext;

/**
 * The HTTP glue in Micronaut's server: request to UserContext, RegistryException and TimeoutException to JSON
 * responses.
 */
class HttpGlueTest {

    @Controller("/glue")
    static class Endpoints {
        private final RegistryHttpToUserContextConverter converter;

        Endpoints(RegistryHttpToUserContextConverter converter) {
            this.converter = converter;
        }

        @Get("/context")
        Map<String, Object> context(HttpRequest<?> request) {
            // orElseThrow makes the endpoint fail when conversion yields nothing, so the test sees
            // an error rather than null properties.
            UserContext context = converter.convert(request, UserContext.class, ConversionContext.DEFAULT).orElseThrow();
            // kept compares by identity, so it is true only if the converter stored this exact
            // context object under PROPERTY_REQUEST_USER_CONTEXT.
            return Map.of("origin", context.getProperty("_operation_origin"),
                    "started", context.getProperty("_operation_started"),
                    "kept", request.getAttribute(RegistryHttpToUserContextConverter.PROPERTY_REQUEST_USER_CONTEXT)
                            .orElse(null) == context);
        }

        @Get("/missing")
        String missing(HttpRequest<?> request) {
            converter.convert(request, UserContext.class, ConversionContext.DEFAULT);
            // The test expects the {} placeholders to be filled in order, giving "No Author with
            // id 'x'".
            throw new NotFoundException("No {} with id '{}'", "Author", "x");
        }

        @Get("/slow")
        String slow() throws TimeoutException {
            throw new TimeoutException("slow");
        }
    }

    @Test
    void requestsGetAContextAndErrorsTheirStatusWithAJsonBody() {
        // Port -1 makes Micronaut pick a free port, the client is bound to the URL the server
        // actually got, and the three resources close in reverse order.
        try (ApplicationContext context = ArangoStandIn.start(Map.of("micronaut.server.port", -1));
             EmbeddedServer server = context.getBean(EmbeddedServer.class).start();
             HttpClient client = context.createBean(HttpClient.class, server.getURL())) {
            // Taken before the request, so the stamped start time must fall between this value and
            // the time after the response.
            long before = System.currentTimeMillis();
            Map<?, ?> body = client.toBlocking().retrieve(HttpRequest.GET("/glue/context"), Map.class);
            assertEquals("http", body.get("origin"));
            long started = ((Number) body.get("started")).longValue();
            assertTrue(started >= before && started <= System.currentTimeMillis(), "stamped " + started);
            assertEquals(true, body.get("kept"));

            assertEquals(Map.of("success", false, "message", "No Author with id 'x'"),
                    error(client, "/glue/missing", HttpStatus.NOT_FOUND));
            // The timeout becomes 408 with a fixed message, independent of the exception's own
            // text "slow".
            assertEquals(Map.of("success", false, "message", "Request execution took too long time to complete!"),
                    error(client, "/glue/slow", HttpStatus.REQUEST_TIMEOUT));
        }
    }

    /**
     * The blocking client throws HttpClientResponseException for error statuses, so the body is
     * read from the exception's response and must decode as a Map.
     */
    private static Map<?, ?> error(HttpClient client, String path, HttpStatus status) {
        HttpClientResponseException e = assertThrows(HttpClientResponseException.class,
                () -> client.toBlocking().exchange(HttpRequest.GET(path), Map.class));
        assertEquals(status, e.getStatus(), path);
        return e.getResponse().getBody(Map.class).orElseThrow();
    }
}
