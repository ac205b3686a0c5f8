/*
 * Checks a JSON document against a registered Avro schema by decoding it into a generic record,
 * and counts each outcome in a "registry_validation" counter tagged with the schema name and a
 * status. Schemas are looked up through the injected SchemaManager, while the only, exclude and
 * ignore lists and the strict default are read once from configuration at construction. The result
 * is either the input text unchanged or, in strict mode, the decoded record rendered again as
 * text. A failed decode ends in an AvroException unless the schema is on the ignore list.
 */
package sx.microservices.framework.service.schema.impl;

import io.micrometer.core.instrument.Tags;
import io.micronaut.context.annotation.Requires;
import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.util.StringUtils;

import jakarta.inject.Singleton;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.DatumReader;
import org.apache.avro.io.Decoder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sx.microservices.framework.config.validation.RegistryValidationStorageConfig;
import sx.microservices.framework.error.AvroException;
import sx.microservices.framework.service.MetricsService;
import sx.microservices.framework.service.schema.SchemaManager;
import sx.microservices.framework.service.schema.SchemaValidator;
import sx.microservices.framework.service.schema.avro.JsonOptionalDecoder;

/**
 * With defaultValue "true" the bean is created when the property is absent; setting it to anything
 * else removes it, and the stub validator takes its place.
 */
@Requires(property = "registry.validation.avro.enabled", value = "true", defaultValue = "true")
@Singleton
public class DefaultAvroSchemaValidator implements SchemaValidator {

    private static final Logger log = LoggerFactory.getLogger(DefaultAvroSchemaValidator.class);

    private static final String METRIC_VALIDATION = "registry_validation";
    private static final String STATUS_IGNORED = "ignored";
    private static final String STATUS_EXCLUDED = "excluded";

    private final SchemaManager schemaManager;
    private final boolean schemaStrictByDefault;
    /**
     * Membership in these sets is tested with the schema name exactly as it is passed to validate.
     */
    private final Set<String> excludeSchemas;
    private final Set<String> onlySchemas;
    private final Set<String> ignored;
    private final MetricsService metricsService;

    public DefaultAvroSchemaValidator(SchemaManager schemaManager,
                                      RegistryValidationStorageConfig configuration,
                                      MetricsService metricsService) {
        this.schemaManager = schemaManager;
        this.metricsService = metricsService;
        this.schemaStrictByDefault = configuration.getAvro().isSchemaStrictByDefault();
        this.excludeSchemas = configuration.getAvro().getSchemas().getExclude();
        this.onlySchemas = configuration.getAvro().getSchemas().getOnly();
        this.ignored = configuration.getAvro().getSchemas().getIgnore();
    }

    @Override
    public String validate(String json, @NonNull String schemaName) {
        // An empty or null document, or a name with no registered schema, is returned unchanged
        // without touching any counter.
        if (StringUtils.isEmpty(json)) {
            log.debug("JSON DATA is empty, nothing to validate");
            return json;
        }
        var schema = schemaManager.getSchema(schemaName);
        if (schema.isEmpty() ) {
            log.debug("Schema not found for '{}'", schemaName);
            return json;
        }
        // A non-empty "only" list takes precedence, and the exclude list is then not consulted.
        // Example: with only={a} and exclude={a}, "a" is still validated, while "b" is counted as
        // "excluded" and skipped.
        if (!onlySchemas.isEmpty()) {
            log.debug("AVRO validation is configured for specific schemas only");
            if (!onlySchemas.contains(schemaName)) {
                metricsService.incrementCounter(METRIC_VALIDATION, Tags.of(
                        "schema", schemaName, "status", STATUS_EXCLUDED));
                log.debug("AVRO Schema '{}' is not configured for validation, skipping validation...", schemaName);
                return json;
            }
        } else {
            if (excludeSchemas.contains(schemaName)) {
                metricsService.incrementCounter(METRIC_VALIDATION, Tags.of(
                        "schema", schemaName, "status", STATUS_EXCLUDED));
                log.debug("AVRO Schema '{}' is configured to exclude from validation, skipping validation...", schemaName);
                return json;
            }
        }
        try {
            // Any exception raised while decoding, whatever its type, lands in the catch below and
            // counts as a failed validation.
            DatumReader<GenericRecord> reader = new GenericDatumReader<>(schema.get());
            Decoder decoder = new JsonOptionalDecoder(schema.get(), json);
            // Passing null as the reuse argument makes the reader allocate a fresh record.
            var record = reader.read(null, decoder);
            metricsService.incrementCounter(METRIC_VALIDATION,
                    Tags.of("schema", schemaName, "status", "success"));
            // Strict mode can be on globally or per schema; the "success" counter has already been
            // incremented, so both branches report success.
            if (schemaStrictByDefault || isSchemaStrict(schema.get())) {
                log.trace("Schema Strict processing is enabled");
                if (record instanceof GenericData.Record) {
                    // The caller's text is replaced by the string GenericData builds from the
                    // decoded fields, so the output follows the schema rather than the input's
                    // layout.
                    return record.toString();
                } else {
                    log.warn("Record is not GenericData Record, falling back to non strict JSON document..");
                    return json;
                }
            } else {
                log.trace("Validation Success for '{}'", schemaName);
                return json;
            }
        } catch (Exception e) {
            log.warn("Validation Failed for '{}' with message: {}", schemaName, e.getMessage());
            log.debug("Validation Failed json: {}", json);
            // For schemas on the ignore list the error is logged and counted as "ignored", and the
            // original text is returned as if validation had passed.
            if (ignored.contains(schemaName)) {
                metricsService.incrementCounter(METRIC_VALIDATION, Tags.of(
                        "schema", schemaName, "status", STATUS_IGNORED));
                log.debug("Schema '{}' validation is configured to ignore errors, exception won't be thrown",
                        schemaName);
                return json;
            }
            metricsService.incrementCounter(METRIC_VALIDATION,
                    Tags.of("schema", schemaName, "status", "fail"));
            // Only the message is carried over; the caught exception is not attached as a cause.
            throw new AvroException(e.getMessage());
        }
    }

    /**
     * Example: "options": ["strict","x"] makes a schema strict; "options": "strict" is a plain
     * string, not a Collection, so it does not; a missing prop yields null and also false.
     */
    @SuppressWarnings("unchecked")
    private boolean isSchemaStrict(Schema schema) {
        Object options = schema.getObjectProp("options");
        if (options instanceof Collection) {
            var set = (Collection<String>) options;
            return set.contains("strict");
        } else {
            return false;
        }
    }
}
