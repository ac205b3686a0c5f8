/*
 * Validator used when no DefaultAvroSchemaValidator bean exists, such as when Avro validation is
 * switched off by property. It logs at trace level and returns every document unchanged without
 * consulting any schema.
 */
package sx.microservices.framework.service.schema.impl;

import io.micronaut.context.annotation.Requires;
import io.micronaut.core.annotation.NonNull;

import jakarta.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sx.microservices.framework.service.schema.SchemaValidator;
import sx.microservices.framework.util.BeanUtils;

@Requires(missingBeans = {DefaultAvroSchemaValidator.class})
@Singleton
public class StubSchemaValidator implements SchemaValidator {

    private final Logger logger = LoggerFactory.getLogger(BeanUtils.getBeanOriginal(getClass()));

    @Override
    public String validate(String json, @NonNull String schemaName) {
        logger.trace("SCHEMA VALIDATION TURNED OFF, skipping {} validation...", schemaName);
        return json;
    }
}
