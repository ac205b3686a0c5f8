/*
 * Drives the enabled SchemaConfigurator beans through the schema lifecycle and leaves holding the
 * schemas to the SchemaManager. setup runs three ordered passes: each configurator's setup, then
 * configure for every registered schema with each configurator that supports it, then each
 * configurator's setupFinish. configure and discard apply the same support check to a single
 * schema, while shutdown calls every configurator once. Each public method calls
 * ConfiguratorPhaseCondition.enable at some point and then disable in a finally block, so disable
 * runs before every return or throw.
 */
package sx.microservices.framework.service.registry.impl;

import com.arangodb.ArangoDBException;

import io.micronaut.context.exceptions.ConfigurationException;
import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.util.Toggleable;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.avro.Schema;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sx.microservices.framework.service.configurator.SchemaConfigurator;
import sx.microservices.framework.service.configurator.system.ConfiguratorPhaseCondition;
import sx.microservices.framework.service.registry.SchemaRegistry;
import sx.microservices.framework.service.schema.SchemaManager;
import sx.microservices.framework.util.BeanUtils;
import sx.microservices.registry.handlers.error.RegistryException;

public abstract class AbstractSchemaRegistry implements SchemaRegistry {

    protected final Logger logger = LoggerFactory.getLogger(BeanUtils.getBeanOriginal(getClass()));

    protected final SchemaManager schemaManager;
    /**
     * Holds only the enabled configurators, in ascending natural order, and this order fixes the
     * call sequence in every phase.
     */
    protected final List<SchemaConfigurator> configurators;

    protected AbstractSchemaRegistry(SchemaManager schemaManager, List<SchemaConfigurator> configurators) {
        this.schemaManager = schemaManager;
        // Configurators whose isEnabled is false are filtered out once, here, so toggling one
        // later does not change this instance. sorted() uses natural ordering, so the
        // configurators must be mutually Comparable. An empty input list leaves every phase with
        // nothing to run.
        this.configurators = configurators.stream()
                .filter(Toggleable::isEnabled)
                .sorted()
                .collect(Collectors.toList());
    }

    /**
     * Every setup call finishes before any configure call, and every schema is configured before
     * any setupFinish. RegistryException, ConfigurationException and ArangoDBException pass
     * through unchanged. Any other exception is rewrapped as a ConfigurationException that keeps
     * its message and cause.
     */
    @Override
    public void setup() {
        try {
            logger.debug("[SETUP] Setup Start Phase for '{}' configurators started...", configurators.size());

            // This start time is kept to the end, so the final summary log measures all three
            // phases together.
            long setupStarted = System.currentTimeMillis();

            for (SchemaConfigurator configurator : configurators) {
                long startedConfig = System.currentTimeMillis();
                configurator.setup();

                // The guard skips computing the class name and the elapsed time when trace logging
                // is off.
                if (logger.isTraceEnabled()) {
                    logger.trace("[SETUP] Setup Start by '{}' took '{}' millis",
                            configurator.getClass().getSimpleName(), System.currentTimeMillis() - startedConfig);
                }
            }

            if (logger.isInfoEnabled()) {
                logger.info("[SETUP] Setup Start Phase for '{}' configurators took '{}' millis",
                        configurators.size(),
                        System.currentTimeMillis() - setupStarted);
            }

            // The condition is enabled only around the per-schema configure pass. It is disabled
            // right after that pass, and again in finally if a configurator throws.
            ConfiguratorPhaseCondition.enable();

            logger.debug("[SETUP] Setup Configure Phase for '{}' configurators started...", configurators.size());

            long configureStarted = System.currentTimeMillis();

            // Schemas form the outer loop and configurators the inner one. With schemas A, B and
            // configurators X, Y the calls go A-X, A-Y, B-X, B-Y, and a pair is skipped when
            // support returns false.
            for (Schema schema : schemaManager.registered()) {

                long schemaStarted = System.currentTimeMillis();

                for (SchemaConfigurator configurator : configurators) {
                    if (configurator.support(schema)) {

                        long startedConfig = System.currentTimeMillis();
                        configurator.configure(schema);

                        if (logger.isTraceEnabled()) {
                            logger.trace("[CONFIGURE] Configuring '{}' schema by '{}' took '{}' millis",
                                    schema.getName(),
                                    configurator.getClass().getSimpleName(),
                                    System.currentTimeMillis() - startedConfig);
                        }
                    }
                }

                if (logger.isDebugEnabled()) {
                    logger.debug("[SETUP] Configure Phase for '{}' schema took '{}' millis",
                            schema.getName(),
                            System.currentTimeMillis() - schemaStarted);
                }
            }

            if (logger.isInfoEnabled()) {
                logger.info("[SETUP] Setup Configure Phase for '{}' configurators took '{}' millis",
                        configurators.size(),
                        System.currentTimeMillis() - configureStarted);
            }

            // setupFinish therefore runs with the condition already disabled.
            ConfiguratorPhaseCondition.disable();

            long postSetupStarted = System.currentTimeMillis();

            for (SchemaConfigurator configurator : configurators) {
                long startedConfig = System.currentTimeMillis();
                configurator.setupFinish();

                if (logger.isTraceEnabled()) {
                    logger.trace("[SETUP] Setup Finish Phase by '{}' took '{}' millis",
                            configurator.getClass().getSimpleName(), System.currentTimeMillis() - startedConfig);
                }
            }

            if (logger.isInfoEnabled()) {
                logger.info("[SETUP] Setup Finish Phase for '{}' configurators took '{}' millis",
                        configurators.size(),
                        System.currentTimeMillis() - postSetupStarted);
            }

            if (logger.isInfoEnabled()) {
                logger.info("[SETUP] Setup for '{}' configurators and '{}' schemas took '{}' millis",
                        configurators.size(),
                        schemaManager.registered().size(),
                        System.currentTimeMillis() - setupStarted);
            }
        } catch (RegistryException | ConfigurationException | ArangoDBException e) {
            throw e;
        } catch (Exception e) {
            // The new exception keeps the original one as its cause, even when getMessage() is
            // null.
            throw new ConfigurationException(e.getMessage(), e);
        } finally {
            // This runs on every exit. That includes failures during the first setup pass, before
            // enable was ever called.
            ConfiguratorPhaseCondition.disable();
        }
    }

    /**
     * The JSON is registered with the SchemaManager first, and the name comes from the resulting
     * schema. Only configurators that support it then run. Unlike setup, exceptions propagate
     * unwrapped. enable is called before the try block, so a failing register still reaches the
     * disable in finally.
     */
    @Override
    public void configure(@NonNull String schemaAsJson) {
        ConfiguratorPhaseCondition.enable();

        long started = System.currentTimeMillis();

        logger.trace("[CONFIGURE] Configure Phase for new Schema started...");

        try {
            // If registration throws, no configurator is called for this schema.
            Schema schema = schemaManager.register(schemaAsJson);

            String schemaName = schema.getName();

            logger.debug("[CONFIGURE] Configuring '{}' Schema ...", schemaName);

            for (SchemaConfigurator configurator : configurators) {
                if (configurator.support(schema)) {

                    long startedConfig = System.currentTimeMillis();
                    configurator.configure(schema);

                    if (logger.isTraceEnabled()) {
                        logger.trace("[CONFIGURE] Configuring '{}' schema by '{}' took '{}' millis",
                                schemaName,
                                configurator.getClass().getSimpleName(),
                                System.currentTimeMillis() - startedConfig);
                    }
                }
            }

            if (logger.isInfoEnabled()) {
                logger.info("[CONFIGURE] Configuring '{}' schema took '{}' millis", schemaName,
                        System.currentTimeMillis() - started);
            }

        } finally {
            ConfiguratorPhaseCondition.disable();
        }
    }

    /**
     * Configurators run only if the SchemaManager still returns a schema for the name.
     * schemaManager.discard runs in either case, so an unknown name skips the configurators but
     * still reaches the manager.
     */
    @Override
    public void discard(@NonNull String schemaName) {
        ConfiguratorPhaseCondition.enable();

        long started = System.currentTimeMillis();

        logger.debug("[DISCARD] Discarding '{}' Schema from registry...", schemaName);

        try {

            // Each supporting configurator's discard runs before the schema is removed from the
            // SchemaManager below.
            schemaManager.getSchema(schemaName).ifPresent(schema -> {
                logger.trace("[DISCARD] Discarding '{}' Schema configurations...", schemaName);

                for (SchemaConfigurator configurator : configurators) {
                    if (configurator.support(schema)) {

                        long startedConfig = System.currentTimeMillis();
                        configurator.discard(schema);

                        if (logger.isTraceEnabled()) {
                            logger.trace("[DISCARD] Discarding '{}' schema by '{}' took '{}' millis",
                                    schemaName,
                                    configurator.getClass().getSimpleName(),
                                    System.currentTimeMillis() - startedConfig);
                        }
                    }
                }
            });

            // This is reached only if no configurator threw. An exception above leaves the schema
            // registered in the manager.
            schemaManager.discard(schemaName);

            if (logger.isInfoEnabled()) {
                logger.info("[DISCARD] Discarding '{}' schema took '{}' millis", schemaName,
                        System.currentTimeMillis() - started);
            }
        } finally {
            ConfiguratorPhaseCondition.disable();
        }
    }

    /**
     * Calls shutdown on every enabled configurator in sorted order, with no support check, and
     * discards no schemas. The first exception ends the loop and propagates unwrapped after
     * finally calls disable.
     */
    @Override
    public void shutdown() {
        ConfiguratorPhaseCondition.enable();

        long started = System.currentTimeMillis();

        logger.debug("[SHUTDOWN] Shutdown for '{}' configurators started...", configurators.size());

        try {
            for (SchemaConfigurator configurator : configurators) {
                long startedConfig = System.currentTimeMillis();

                configurator.shutdown();

                if (logger.isTraceEnabled()) {
                    logger.trace("[DISCARD] Shutdown by '{}' took '{}' millis",
                            configurator.getClass().getSimpleName(), System.currentTimeMillis() - startedConfig);
                }
            }

            if (logger.isInfoEnabled()) {
                logger.info("[SHUTDOWN] Shutdown for '{}' schemas took '{}' millis",
                        schemaManager.registered().size(),
                        System.currentTimeMillis() - started);
            }
        } finally {
            ConfiguratorPhaseCondition.disable();
        }
    }
}
