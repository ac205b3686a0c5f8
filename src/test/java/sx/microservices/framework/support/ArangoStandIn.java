/*
 * Launches the ArangoDB-compatible server script with node once per JVM, and gives each caller an
 * ApplicationContext connected to it on a database with a unique name. port() picks a port lazily,
 * starts the process, waits for its ready line, and then keeps draining its output. start()
 * combines that port with a random database name, lets the caller's properties override them, and
 * runs the context.
 */
package sx.microservices.framework.support;

import io.micronaut.context.ApplicationContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Starts the ArangoDB stand-in (stubs/arangodb/server.js) once per test JVM on a free port, and starts
 * application contexts pointed at it, each on a database of its own.
 */
public final class ArangoStandIn {

    /**
     * Zero means the process has not been started yet; reads and writes happen only inside the
     * synchronized port().
     */
    private static int port;

    private ArangoStandIn() {
    }

    public static synchronized int port() {
        if (port == 0) {
            // Binding port 0 lets the operating system pick a free port; the socket is closed so
            // the node process can bind that port.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            try {
                Process process = new ProcessBuilder("node", "stubs/arangodb/server.js", "--port", String.valueOf(port))
                        .redirectErrorStream(true).start();
                // The shutdown hook kills the node process when the JVM exits.
                Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
                BufferedReader output = new BufferedReader(
                        new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
                String line;
                // Earlier output is echoed and the loop blocks until a line starting with
                // "listening on" appears, so no context connects before the server is listening.
                while ((line = output.readLine()) != null && !line.startsWith("listening on")) {
                    System.out.println(line);
                }
                // A null line means the output ended before the ready line, which happens when the
                // process exits early.
                if (line == null) {
                    throw new IllegalStateException("The ArangoDB stand-in did not start");
                }
                // After startup, a daemon thread keeps reading the output, so the process is not
                // blocked by a full pipe and the thread does not keep the JVM alive.
                Thread drain = new Thread(() -> output.lines().forEach(System.out::println));
                drain.setDaemon(true);
                drain.start();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return port;
    }

    /**
     * A started context with the test schemas under avro/, on a new database.
     */
    public static ApplicationContext start(Map<String, Object> extra) {
        Map<String, Object> properties = new HashMap<>(Map.of(
                "arangodb.port", port(),
                "arangodb.database", "test_" + UUID.randomUUID().toString().replace("-", "")));
        // The extra properties are applied last, so they can override the port or the database
        // name.
        properties.putAll(extra);
        return ApplicationContext.run(properties);
    }
}
