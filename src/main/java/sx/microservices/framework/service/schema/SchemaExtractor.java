/*
 * Declares one operation that derives a collection of values of type T from an Avro schema.
 */
package sx.microservices.framework.service.schema;

import java.util.Collection;

import org.apache.avro.Schema;

public interface SchemaExtractor<T> {
    Collection<T> extract(final Schema schema);
}
