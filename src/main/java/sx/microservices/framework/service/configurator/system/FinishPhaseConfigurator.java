/*
 * Closes the phases opened by StartPhaseConfigurator on the shared ConfiguratorPhaseContext
 * singleton. setupFinish clears the setup flag, and configure or discard clears every stored
 * property once a schema has been handled. It accepts every schema and reports the highest order
 * value, so that it runs after the other configurators.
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
 * System configuration phase to propagate that setup and schema configuration phases are finished.
 * This class is not intended to be used by third party modules.
 */
@Singleton
class FinishPhaseConfigurator implements SchemaConfigurator {

    private final Logger logger = LoggerFactory.getLogger(BeanUtils.getBeanOriginal(getClass()));

    private final ConfiguratorPhaseContext phaseContext;

    @Inject
    public FinishPhaseConfigurator(ConfiguratorPhaseContext phaseContext) {
        this.phaseContext = phaseContext;
    }

    @Override
    public boolean support(@NonNull Schema schema) {
        return true;
    }

    @Override
    public int getOrder() {
        // No int order can be higher than Integer.MAX_VALUE, only equal to it, so even a large
        // after(int) shift on STORAGE at -100 cannot place a configurator later than this one.
        return Integer.MAX_VALUE;
    }

    @Override
    public void setupFinish() {
        phaseContext.endSetupPhase();
        logger.trace("Setup Phase ENDED");
    }

    @Override
    public void configure(@NonNull Schema schema) {
        // reset also removes the stored schema, so getSchema throws ConfigurationException until
        // the next schema is set; the setup flag is not touched by reset.
        phaseContext.reset();
        logger.trace("Schema Phase FINISHED for: {} schema", schema.getName());
    }

    @Override
    public void discard(@NonNull Schema schema) {
        phaseContext.reset();
        logger.trace("Schema Phase FINISHED for: {} schema", schema.getName());
    }
}
