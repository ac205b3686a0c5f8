/*
 * Holds the settings bound under the registry.repository prefix, split into an index group and a
 * collection group. The bean definition fills them after construction by calling setters on the
 * objects these getters return.
 */
package sx.microservices.framework.config.repository;

import io.micronaut.context.annotation.ConfigurationBuilder;
import io.micronaut.context.annotation.ConfigurationProperties;

@ConfigurationProperties("registry.repository")
public class RegistryRepositoryConfig {
    /**
     * Final and created up front because binding changes this instance through getIndex() and
     * never replaces it.
     */
    @ConfigurationBuilder("index")
    private final RegistryRepositoryIndexConfig index = new RegistryRepositoryIndexConfig();
    @ConfigurationBuilder("collection")
    private final RegistryRepositoryCollectionConfig collection = new RegistryRepositoryCollectionConfig();

    public RegistryRepositoryIndexConfig getIndex() {
        return index;
    }

    public RegistryRepositoryCollectionConfig getCollection() {
        return collection;
    }
}
