/*
 * Lifecycle of schemas: setup, configure from JSON text, discard by name, shutdown.
 */
package sx.microservices.framework.service.registry;

import io.micronaut.core.annotation.NonNull;

public interface SchemaRegistry {

    void setup();

    void configure(@NonNull String schemaAsJson);

    void discard(@NonNull String schemaName);

    void shutdown();
}
