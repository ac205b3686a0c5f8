/*
 * Holds one on/off flag. setEnabled returns this so calls chain, as in new
 * EnableSelector(false).setEnabled(true).
 */
package sx.microservices.framework.config.selector;

public class EnableSelector {
    private boolean enabled;

    public EnableSelector(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public EnableSelector setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }
}
