package sx.microservices.framework.service.configurator.system;

import io.micronaut.context.condition.Condition;
import io.micronaut.context.condition.ConditionContext;

/**
 * This condition is part of configurator API. It should be ONLY used in configuration phase,
 * and OTHER use case is not registered or supported.
 * Add this to your Bean or Factory which MUST be available ONLY in configuration phase.
 *
 * This is good choice to verify that integration schema beans are available only in configuration phase
 * and not available in runtime.
 * We should avoid such situation.
 *
 */
public class ConfiguratorPhaseCondition implements Condition {

    //Volatile is good for multi thread, but this method must not be called in multi thread scope at all.
    //We use volatile here only to prevent unexpected update
    private static volatile boolean isConfigurationPhaseConditionEnabled = false;

    /**
     * Enables condition. It should be called ONLY by Framework to enable configuration phase
     */
    public static void enable() {
        // Guarded beans match only between this call and disable().
        isConfigurationPhaseConditionEnabled = true;
    }

    /**
     * Disables condition. It should be called ONLY by Framework to disable configuration phase
     */
    public static void disable() {
        isConfigurationPhaseConditionEnabled = false;
    }

    @Override
    public boolean matches(ConditionContext context) {
        // The flag is static, so one enable or disable call affects every bean carrying this
        // condition in the whole JVM.
        return isConfigurationPhaseConditionEnabled;
    }

}
