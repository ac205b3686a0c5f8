package sx.microservices.framework.config.http;

import io.micronaut.context.annotation.ConfigurationBuilder;
import io.micronaut.context.annotation.ConfigurationProperties;

import sx.microservices.framework.config.selector.EnableSelector;

/**
 * Each selector reads its flag from prefix.builder-name.enabled, for example
 * registry.http.exception-handler.timeout-enabled.enabled.
 */
@ConfigurationProperties("registry.http.exception-handler")
public class RegistryHttpExceptionHandlerConfig {

    /**
     * The fields are final because binding calls setEnabled on the instance the getter returns, so
     * each selector is changed in place and never replaced.
     */
    @ConfigurationBuilder("registry-enabled")
    private final EnableSelector registryEnabled = new EnableSelector(true);

    @ConfigurationBuilder("timeout-enabled")
    private final EnableSelector timeoutEnabled = new EnableSelector(true);

    @ConfigurationBuilder("circuit-enabled")
    private final EnableSelector circuitEnabled = new EnableSelector(true);

    /**
     * Status handling starts off, unlike the other three selectors.
     */
    @ConfigurationBuilder("status-enabled")
    private final EnableSelector statusEnabled = new EnableSelector(false);

    /**
     * This stays false unless print-stack-trace is set.
     */
    private boolean printStackTrace = false;

    /**
     * Gets the registry exception handler enable selector
     *
     * @return The selector
     */
    public EnableSelector getRegistryEnabled() {
        return registryEnabled;
    }

    /**
     * Gets the timeout exception handler enable selector
     *
     * @return The selector
     */
    public EnableSelector getTimeoutEnabled() {
        return timeoutEnabled;
    }

    /**
     * Gets the circuit breaker exception handler enable selector
     *
     * @return The selector
     */
    public EnableSelector getCircuitEnabled() {
        return circuitEnabled;
    }

    /**
     * Gets the status exception handler enable selector
     *
     * @return The selector
     */
    public EnableSelector getStatusEnabled() {
        return statusEnabled;
    }

    /**
     * Whether stack traces are printed
     *
     * @return True if so
     */
    public boolean isPrintStackTrace() {
        return printStackTrace;
    }

    /**
     * Sets whether stack traces are printed
     *
     * @param printStackTrace True if yes
     */
    public void setPrintStackTrace(boolean printStackTrace) {
        this.printStackTrace = printStackTrace;
    }
}
