/*
 * Contract for building the RETURN clause for the named target from a collection of requested
 * fields.
 */
package sx.microservices.framework.storage.query.result;

import io.micronaut.core.annotation.NonNull;

import java.util.Collection;

import sx.microservices.framework.storage.query.Query;
import sx.microservices.registry.handlers.model.Field;

public interface ResultParser {

	Query parse( Collection<Field> fields, @NonNull String targetName );

}
