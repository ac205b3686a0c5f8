package sx.microservices.registry.handlers;

import io.micronaut.core.util.Toggleable;

/**
 * A storage operation handler. Enabled handlers that {@link #support(String) support} a schema run
 * in their {@link #stage() stage}, sorted by {@link #getOrder() order}.
 */
public interface Handler extends Chained, Toggleable {

    /**
     * @return whether the handler runs before or after the storage call
     */
    HandlerStage stage();

    /**
     * @param schema the schema of the storage
     * @return true if the handler applies to the schema
     */
    boolean support(String schema);
}
