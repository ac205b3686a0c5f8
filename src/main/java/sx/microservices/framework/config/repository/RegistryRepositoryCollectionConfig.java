package sx.microservices.framework.config.repository;

public class RegistryRepositoryCollectionConfig {
    /**
     * Collection creation defaults to true, like index creation. It changes only when
     * registry.repository.collection.auto-create is present in configuration.
     */
    private boolean autoCreate = true;

    public boolean isAutoCreate() {
        return autoCreate;
    }

    public void setAutoCreate(boolean autoCreate) {
        this.autoCreate = autoCreate;
    }
}
