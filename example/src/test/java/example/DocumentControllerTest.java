/*
 * Starts a Node server script on a free port and waits for its ready line. It then boots the
 * Micronaut context against that port and calls the controller over HTTP. It posts a Customer,
 * reads it back by the returned id, and checks that an unknown id gives 404 with a JSON body whose
 * success is false.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.micronaut.context.ApplicationContext;
import io.micronaut.http.HttpRequest;
import io.micronaut.http.HttpStatus;
import io.micronaut.http.client.HttpClient;
import io.micronaut.http.client.exceptions.HttpClientResponseException;
import io.micronaut.runtime.server.EmbeddedServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The example against the ArangoDB stand-in: create a document, read it back, and a missing id's JSON error.
 */
class DocumentControllerTest {

    @Test
    void createFindAndMissing() throws Exception {
        int port;
        // Port 0 lets the OS pick a free port, which is released when the socket closes so the
        // script can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Process arango = new ProcessBuilder("node", "../stubs/arangodb/server.js", "--port", String.valueOf(port))
                .redirectErrorStream(true).start();
        try (BufferedReader output = new BufferedReader(
                new InputStreamReader(arango.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            // Echoes output until the listening line; if the stream ends first, the loop also
            // stops and the test goes on.
            while ((line = output.readLine()) != null && !line.startsWith("listening on")) {
                System.out.println(line);
            }
            // Server port -1 picks a random port, and arangodb.port points the application at the
            // Node process.
            try (ApplicationContext context = ApplicationContext.run(Map.of("arangodb.port", port,
                    "micronaut.server.port", -1));
                 EmbeddedServer server = context.getBean(EmbeddedServer.class).start();
                 HttpClient client = context.createBean(HttpClient.class, server.getURL())) {
                Map<?, ?> created = client.toBlocking().retrieve(HttpRequest.POST("/Customer",
                        "{\"name\":\"Ada Lovelace\",\"email\":\"ada@example.org\"}"), Map.class);
                Map<?, ?> found = client.toBlocking().retrieve(HttpRequest.GET("/Customer/" + created.get("id")),
                        Map.class);
                assertEquals("Ada Lovelace", found.get("name"));
                assertEquals("ada@example.org", found.get("email"));

                // The 404 makes exchange throw, so the error body is read from the exception's
                // response.
                HttpClientResponseException missing = assertThrows(HttpClientResponseException.class,
                        () -> client.toBlocking().exchange(HttpRequest.GET("/Customer/no-such-id"), Map.class));
                assertEquals(HttpStatus.NOT_FOUND, missing.getStatus());
                assertEquals(false, missing.getResponse().getBody(Map.class).orElseThrow().get("success"));
            }
        } finally {
            // Runs even when startup or an assertion fails, so the Node process is not left
            // running.
            arango.destroy();
        }
    }
}
