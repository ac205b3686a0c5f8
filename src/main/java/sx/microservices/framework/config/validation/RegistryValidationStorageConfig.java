/*
 * Binds the properties under registry.validation.storage into one bean that holds the avro
 * settings passed to the constructor and four SchemaDefaultSelector instances. Each selector is
 * created with a boolean argument before binding, and the configuration builder fills it from its
 * own sub-prefix, so a sub-prefix that is absent leaves the constructed default in place. The
 * getters return those same instances.
 */
package sx.microservices.framework.config.validation;

import io.micronaut.context.annotation.ConfigurationBuilder;
import io.micronaut.context.annotation.ConfigurationProperties;

import sx.microservices.framework.config.selector.SchemaDefaultSelector;

@ConfigurationProperties("registry.validation.storage")
public class RegistryValidationStorageConfig {

    private final RegistryValidationAvroConfig avro;

    /**
     * Builder fields must already hold an instance, because the configuration builder calls
     * setters on the existing object. All three modified.* selectors are constructed with false.
     */
    @ConfigurationBuilder(value = "modified.update")
    private final SchemaDefaultSelector modifiedUpdate = new SchemaDefaultSelector(false);

    @ConfigurationBuilder(value = "modified.save")
    private final SchemaDefaultSelector modifiedSave = new SchemaDefaultSelector(false);

    @ConfigurationBuilder(value = "modified.unlink")
    private final SchemaDefaultSelector modifiedUnlink = new SchemaDefaultSelector(false);

    /**
     * Unlike the modified.* selectors, link-inbound is constructed with true.
     */
    @ConfigurationBuilder(value = "link-inbound")
    private final SchemaDefaultSelector linkInbound = new SchemaDefaultSelector(true);

    /**
     * avro arrives through the constructor and is stored as given.
     */
    public RegistryValidationStorageConfig(RegistryValidationAvroConfig avro) {
        this.avro = avro;
    }

    public RegistryValidationAvroConfig getAvro() {
        return avro;
    }

    public SchemaDefaultSelector getModifiedUpdate() {
        return modifiedUpdate;
    }

    public SchemaDefaultSelector getModifiedSave() {
        return modifiedSave;
    }

    public SchemaDefaultSelector getModifiedUnlink() {
        return modifiedUnlink;
    }

    public SchemaDefaultSelector getLinkInbound() {
        return linkInbound;
    }
}
