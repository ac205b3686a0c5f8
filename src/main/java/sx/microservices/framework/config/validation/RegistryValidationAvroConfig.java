/*
 * Holds the settings read under the "registry.validation.avro" prefix. Its bean definition builds
 * it with the no-arg constructor, fills the selector through getSchemas(), then calls each setter
 * only when its property is present.
 */
package sx.microservices.framework.config.validation;

import io.micronaut.context.annotation.ConfigurationBuilder;
import io.micronaut.context.annotation.ConfigurationProperties;

import sx.microservices.framework.config.selector.IgnoreSchemaSelector;

@ConfigurationProperties("registry.validation.avro")
public class RegistryValidationAvroConfig {

    /**
     * Stays true unless the property is set.
     */
    private boolean enabled = true;

    private boolean schemaStrictByDefault = false;

    /**
     * Final, so the nested "schemas" keys update this one instance in place.
     */
    @ConfigurationBuilder("schemas")
    private final IgnoreSchemaSelector schemas = new IgnoreSchemaSelector();

    public IgnoreSchemaSelector getSchemas() {
        return schemas;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSchemaStrictByDefault(boolean schemaStrictByDefault) {
        this.schemaStrictByDefault = schemaStrictByDefault;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSchemaStrictByDefault() {
        return schemaStrictByDefault;
    }
}
