package sx.microservices.framework.service.configurator.system;

import io.micronaut.context.exceptions.ConfigurationException;
import io.micronaut.core.annotation.NonNull;

import jakarta.inject.Singleton;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.avro.Schema;

/**
 * Transient in memory context with attributes shared between framework phases.
 * Beware that context will be enabled during: <b>setup</b> and <b>schema configuration</b> phases.
 * By system nature this bean is NOT immutable and is able to change values.
 * e.g.s {@link org.apache.avro.Schema} which is configured is kept in application domain and framework consumers <b>CAN</b> use it to
 * configure their parts if needed (e.g. set some metadata to property configuration files)
 * Extra: If this bean exists after {@link SchemaConfigurator} phase it indicates unintentionally leaked code
 */
@Singleton
public class ConfiguratorPhaseContext {

    //Schema reference
    private static final String PROPERTY_SCHEMA = "___schema";

    /**
     * This flag is kept apart from the property map, so reset() never clears it. Only
     * endSetupPhase() turns it off.
     */
    private volatile boolean isSetupPhaseActive = false;

    //Phase data is kept on property level to allow all needed data.
    private final Map<String, Object> contextPhaseProperties = new ConcurrentHashMap<>();

    /**
     * Provides schema which should be configured in {@link ConfiguratorPhase}.
     * This is helpful to read metadata or namespace which belongs to schema and avoid complicated flow.
     * CAN be used EXCLUSIVELY during {@link SchemaConfigurator#configure(Schema)} phase.
     * This method is not be called during setup or other phases of framework registry
     */
    @NonNull
    public Schema getSchema() {
        // The schema is present only between the start configurator's configure or discard and the
        // finish configurator's reset. Any other time throws instead of returning null.
        Schema schema = (Schema) contextPhaseProperties.get(PROPERTY_SCHEMA);
        if (schema == null) {
            throw new ConfigurationException("Configuration phase for registry framework was corrupted due to unknown behavior " +
                    "or concurrent access, Schema name is not present in phase context!");
        }
        return schema;
    }

    /**
     * Informe about registry state if it is started.
     */
    public boolean isSetupPhase() {
        return isSetupPhaseActive;
    }

    void startSetupPhase() {
        isSetupPhaseActive = true;
    }

    void endSetupPhase() {
        isSetupPhaseActive = false;
    }

    void setSchema(@NonNull Schema schema) {
        // ConcurrentHashMap rejects null, so a null schema throws NullPointerException here. Each
        // call replaces the previous schema.
        contextPhaseProperties.put(PROPERTY_SCHEMA, schema);
    }

    /**
     * Indication that all frame work phases are finished and context must be reset.
     */
    void reset() {
        // Clears the schema and all custom properties together, so nothing carries over to the
        // next schema. The setup flag is left as it is.
        contextPhaseProperties.clear();
    }

    /**
     * Sets property for current phase of {@link ConfiguratorPhase} and {@link ConfiguratorPhase#SYNTHETIC_SCHEMAS}.
     * WARN: this can not be used to replace {@link #PROPERTY_SCHEMA}
     *
     * @param key   key which identifies property. CAN NOT be null
     * @param value new value for property. CAN be null
     */
    public void setProperty(@NonNull String key, Object value) {
        // The reserved key can only be written through the package-private setSchema, so outside
        // code cannot swap the schema in the middle of a phase.
        if (PROPERTY_SCHEMA.equals(key)) {
            throw new ConfigurationException("System property can not be replaced in Configuration Phase!");
        }
        if (value == null) {
            contextPhaseProperties.remove(key);
        } else {
            contextPhaseProperties.put(key, value);
        }
    }

    /**
     * Obtains property from current context which is active in {@link ConfiguratorPhase} or {@link ConfiguratorPhase#SYNTHETIC_SCHEMAS}.
     * This context will not be available outside of these phases
     *
     * @param key property key
     * @return value of property. CAN BE null
     */
    public Object getProperty(@NonNull String key) {
        // A missing key returns null. A null key throws NullPointerException because the map is a
        // ConcurrentHashMap.
        return contextPhaseProperties.get(key);
    }


    //--------------------------Impl---------------------------------//

    @Override
    public String toString() {
        return contextPhaseProperties.toString();
    }

}
