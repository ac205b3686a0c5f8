/*
 * Opens the phases on the shared ConfiguratorPhaseContext singleton. setup raises the flag that
 * isSetupPhase reports, and configure or discard stores the current schema so that later
 * configurators can read it through getSchema. It accepts every schema and reports the lowest
 * order value, so that it runs before the others.
 */
package sx.microservices.framework.service.configurator.system;

import io.micronaut.core.annotation.NonNull;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import org.apache.avro.Schema;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sx.microservices.framework.service.configurator.SchemaConfigurator;
import sx.microservices.framework.util.BeanUtils;

/**
 * <p>
 * System configuration phase to propagate that setup and schema configuration phases are started.
 * This class is not intended to be used by third party modules.
 */
@Singleton
class StartPhaseConfigurator implements SchemaConfigurator {

    private final Logger logger = LoggerFactory.getLogger(BeanUtils.getBeanOriginal(getClass()));

    private final ConfiguratorPhaseContext phaseContext;

    @Inject
    public StartPhaseConfigurator(ConfiguratorPhaseContext phaseContext) {
        this.phaseContext = phaseContext;
    }

    @Override
    public boolean support(@NonNull Schema schema) {
        return true;
    }

    @Override
    public int getOrder() {
        // No int order can be lower than Integer.MIN_VALUE, only equal to it, so the schema is
        // stored before configurators at SYNTHETIC_SCHEMAS (-300) or any before(int) result ask
        // for it.
        return Integer.MIN_VALUE;
    }

    @Override
    public void setup() {
        phaseContext.startSetupPhase();
        logger.trace("Setup Phase STARTED");
    }

    @Override
    public void configure(@NonNull Schema schema) {
        // The schema goes under the reserved key that setProperty refuses, so only this call can
        // supply it; FinishPhaseConfigurator's reset removes it again.
        phaseContext.setSchema(schema);
        logger.trace("Schema Phase STARTED for: {} schema", schema.getName());
    }

    @Override
    public void discard(@NonNull Schema schema) {
        phaseContext.setSchema(schema);
        logger.trace("Schema Phase STARTED for: {} schema", schema.getName());
    }
}
