/*
 * Contract for components that act on the Avro schemas they support, with optional setup,
 * setupFinish and shutdown hooks. Ordering comes from getOrder, defaulting to 0, and compareTo
 * uses it so that sorting puts lower orders first.
 */
package sx.microservices.framework.service.configurator;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.order.Ordered;
import io.micronaut.core.util.Toggleable;

import org.apache.avro.Schema;

public interface SchemaConfigurator extends Toggleable, Ordered, Comparable<SchemaConfigurator> {

    boolean support(@NonNull Schema schema);

    default void setup() {}

    void configure(@NonNull Schema schema);

    default void setupFinish() {}

    void discard(@NonNull Schema schema);

    default void shutdown() {}

    @Override
    default int getOrder() {
        return 0;
    }

    @SuppressWarnings("NullableProblems")
    @Override
    default int compareTo(@NonNull SchemaConfigurator o) {
        return Integer.compare(getOrder(), o.getOrder());
    }

}
