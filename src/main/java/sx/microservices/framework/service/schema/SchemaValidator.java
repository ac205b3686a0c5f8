package sx.microservices.framework.service.schema;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;

/**
 * Validates schema model according to basic rules
 *
 */
public interface SchemaValidator {
    /**
     * Validates schema object according to internal rules
     * @param schema Schema
     * @param name Validation Context Name, could be used in Exceptions
     * @return error message or null if there are no validation mistakes
     */
    @Nullable
    String validate(@Nullable final String schema, @NonNull final String name);
}
