/*
 * Pluggable transform of a document's attribute map. Enabled implementations that support a schema
 * are ordered by getOrder through compareTo, so lower orders serialize first and deserialize last.
 */
package sx.microservices.framework.repository;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.order.Ordered;
import io.micronaut.core.util.Toggleable;

import java.util.Map;

public interface DocumentSerializer extends Toggleable, Ordered, Comparable<DocumentSerializer> {

    Map<String, Object> serialize(final Map<String, Object> original);

    Map<String, Object> deserialize(final Map<String, Object> original);

    boolean support(final @NonNull String schema);

    @Override
    default int compareTo(final @NonNull DocumentSerializer o) {
        return Integer.compare(getOrder(), o.getOrder());
    }
}
