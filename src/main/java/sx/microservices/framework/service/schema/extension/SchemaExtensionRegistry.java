/*
 * Collects the injected Avro logical types and conversions and registers them with Avro's global
 * state when setup is called. Each logical type is registered under its own name, and each
 * conversion is added to the shared GenericData instance. Nothing is registered before setup, so
 * it has to run before schemas that use these types are parsed.
 */
package sx.microservices.framework.service.schema.extension;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.List;

import org.apache.avro.Conversion;
import org.apache.avro.LogicalType;
import org.apache.avro.LogicalTypes;
import org.apache.avro.generic.GenericData;

@Singleton
@SuppressWarnings("rawtypes")
public class SchemaExtensionRegistry {
    private final List<LogicalType> customLogicalTypes;
    private final List<Conversion> conversions;

    @Inject
    public SchemaExtensionRegistry(final List<LogicalType> customLogicalTypes,
                                   final List<Conversion> conversions) {
        this.customLogicalTypes = customLogicalTypes;
        this.conversions = conversions;
    }

    public void setup() {
        // The factory ignores the schema it is given and returns the same instance, so every field
        // with that logical type shares one object.
        customLogicalTypes.forEach(lt -> LogicalTypes.register(lt.getName(), schema -> lt));
        // GenericData.get() returns the process-wide instance, so these conversions apply to every
        // user of it.
        conversions.forEach(c -> GenericData.get().addLogicalTypeConversion(c));
    }
}
