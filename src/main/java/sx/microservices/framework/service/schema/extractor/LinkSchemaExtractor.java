/*
 * Reads the "link" map of each top-level simple field and turns it into a LinkedField that points
 * at another registered schema; fields inside nested records are not visited. Each link must name
 * a type and a target schema, and the target must be known to the SchemaManager. The field may
 * carry an index or a primary sort only when the storage config's preserve-link-values setting
 * supports the current schema. Any broken rule aborts the whole extraction with an exception.
 */
package sx.microservices.framework.service.schema.extractor;

import io.micronaut.core.util.StringUtils;

import jakarta.inject.Inject;
import jakarta.inject.Named;
import jakarta.inject.Singleton;

import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.avro.Schema;

import sx.microservices.framework.config.storage.RegistryStorageConfig;
import sx.microservices.framework.error.AvroException;
import sx.microservices.framework.error.ParameterException;
import sx.microservices.framework.model.LinkedField;
import sx.microservices.framework.service.schema.SchemaExtractor;
import sx.microservices.framework.service.schema.SchemaManager;
import sx.microservices.framework.util.SchemaUtils;

/**
 * Linked fields
 */
@Named("link")
@Singleton
public class LinkSchemaExtractor implements SchemaExtractor<LinkedField> {

    /**
     * Decides, per schema name, whether a link field may also be indexed or used as a primary
     * sort.
     */
    private final RegistryStorageConfig storageConfig;
    /**
     * Resolves the link target by name, so the target must already be registered when extract
     * runs.
     */
    private final SchemaManager schemaManager;

    @Inject
    public LinkSchemaExtractor(RegistryStorageConfig storageConfig,
                               SchemaManager schemaManager) {
        this.storageConfig = storageConfig;
        this.schemaManager = schemaManager;
    }

    @Override
    public Collection<LinkedField> extract(Schema schema) {
        // The results are collected into a set, so link fields that yield equal LinkedField values
        // appear only once.
        return schema.getFields()
                .stream()
                .filter(f -> f.getObjectProp("link") instanceof Map)
                .filter(SchemaUtils::isFieldSimple)
                .map(field -> {
                    String schemaName = schema.getName();
                    Map<String, Object> linkProps = (Map<String, Object>)field.getObjectProp("link");

                    String linkType = (String)linkProps.get("type");
                    if (StringUtils.isEmpty(linkType)) {
                        throw new ParameterException("Link is specified without type in Schema: " +schemaName);
                    }

                    String linkSchemaName = (String) linkProps.get("schema");
                    if (StringUtils.isEmpty(linkSchemaName)) {
                        throw new ParameterException("Link is specified without schema in Schema: " +schemaName);
                    }

                    if (field.getObjectProp("index") != null
                            && !storageConfig.getPreserveLinkValues().support(schemaName)) {
                        throw new ParameterException("Link field can not be indexed, malformed Schema: " +schemaName);
                    }

                    if (field.getObjectProp("primarySort") != null
                            && !storageConfig.getPreserveLinkValues().support(schemaName)) {
                        throw new ParameterException("Link field can not be primary sort, malformed Schema: " +schemaName);
                    }

                    // This lookup runs before the type is checked against the known values, so a
                    // link with both an unknown type and an unknown target reports the unknown
                    // target.
                    Schema linkSchema = schemaManager.getSchema(linkSchemaName)
                            .orElseThrow(() -> new ParameterException("Link specified for unknown schema '{}' in field '{}' in Schema: {}", linkSchemaName, field, schemaName));

                    // Only these four exact, case-sensitive strings are accepted; each keeps the
                    // field's own name and the target's name as the resolved schema reports it.
                    switch (linkType) {
                        case "incoming":
                            return LinkedField.incoming(field.name(), linkSchema.getName());

                        case "incomingMany":
                            return LinkedField.incomingMany(field.name(), linkSchema.getName());

                        case "outgoing":
                            return LinkedField.outgoing(field.name(), linkSchema.getName());

                        case "outgoingMany":
                            return LinkedField.outgoingMany(field.name(), linkSchema.getName());

                        default:
                            throw new AvroException("Link type is unknown '" +linkType+ "' in schema: " +schemaName);
                    }
                })
                .collect(Collectors.toSet());
    }
}
