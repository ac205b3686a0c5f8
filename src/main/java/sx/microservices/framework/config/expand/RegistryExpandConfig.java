package sx.microservices.framework.config.expand;

import io.micronaut.context.annotation.ConfigurationProperties;

/**
 * Values bind from keys under registry.expand, such as registry.expand.maximum-depth; a missing
 * key leaves the field default below.
 */
@ConfigurationProperties("registry.expand")
public class RegistryExpandConfig {

    /**
     * These defaults apply only when no property overrides them.
     */
    private int maximumFields = 100;
    private int maximumDepth = 3;

    /**
     * Gets the maximum number of fields to expand
     *
     * @return The maximum number of fields
     */
    public int getMaximumFields() {
        return maximumFields;
    }

    /**
     * Sets the maximum number of fields to expand
     *
     * @param maximumFields The maximum number of fields
     */
    public void setMaximumFields(int maximumFields) {
        this.maximumFields = maximumFields;
    }

    /**
     * Gets the maximum depth to expand
     *
     * @return The maximum depth
     */
    public int getMaximumDepth() {
        return maximumDepth;
    }

    /**
     * Sets the maximum depth to expand
     *
     * @param maximumDepth The maximum depth
     */
    public void setMaximumDepth(int maximumDepth) {
        this.maximumDepth = maximumDepth;
    }
}
