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
     * @param json document JSON
     * @param schemaName name of the schema to validate against, could be used in Exceptions
     * @return error message or null if there are no validation mistakes
     */
    @Nullable
    String validate(@Nullable final String json, @NonNull final String schemaName);
}
