/*
 * Strategy that takes a document's field map and its Avro schema and returns the map to use in its
 * place. Mutators sort by their order value.
 */
package sx.microservices.framework.service.schema;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.order.Ordered;

import java.util.Map;

import org.apache.avro.Schema;

/**
 * Strategy to mutate document object
 */

public interface SchemaMutator extends Ordered, Comparable<SchemaMutator> {

    @NonNull
    Map<String, Object> mutate(@NonNull final Map<String, Object> data, @NonNull final Schema schema);

    @Override
    default int compareTo(@NonNull final SchemaMutator o) {
        // A lower order sorts first, for example -5 comes before 10.
        return Integer.compare(getOrder(), o.getOrder());
    }
}
