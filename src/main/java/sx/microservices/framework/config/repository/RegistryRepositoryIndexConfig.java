/*
 * Mutable flags for index handling, bound from registry.repository.index keys such as auto-create
 * and view-in-background. A flag keeps its default unless its key is present, in which case the
 * bean definition calls the matching setter.
 */
package sx.microservices.framework.config.repository;

public class RegistryRepositoryIndexConfig {
    /**
     * Index and view creation default to on and every background option to off, so an empty
     * configuration still creates indexes and views in the foreground.
     */
    private boolean autoCreate = true;
    private boolean autoCreateView = true;
    private boolean viewInBackground = false;
    private boolean customInBackground = false;
    private boolean systemInBackground = false;

    public boolean isAutoCreate() {
        return autoCreate;
    }

    public void setAutoCreate(boolean autoCreate) {
        this.autoCreate = autoCreate;
    }

    public boolean isAutoCreateView() {
        return autoCreateView;
    }

    public void setAutoCreateView(boolean autoCreateView) {
        this.autoCreateView = autoCreateView;
    }

    public boolean isViewInBackground() {
        return viewInBackground;
    }

    public void setViewInBackground(boolean viewInBackground) {
        this.viewInBackground = viewInBackground;
    }

    public boolean isSystemInBackground() {
        return systemInBackground;
    }

    public void setSystemInBackground(boolean systemInBackground) {
        this.systemInBackground = systemInBackground;
    }

    public boolean isCustomInBackground() {
        return customInBackground;
    }

    public void setCustomInBackground(boolean customInBackground) {
        this.customInBackground = customInBackground;
    }
}
