/*
 * Holds settings read under the registry.storage prefix: the bean definition builds it with the
 * paging and operators beans, then, only when properties exist under the prefix, fills the
 * transaction selector, the preserve-link-values selector and the legacy edge id flag from their
 * keys. The selectors are final and are filled in place through their getters, so an absent key
 * leaves their constructor state.
 */
package sx.microservices.framework.config.storage;

import io.micronaut.context.annotation.ConfigurationBuilder;
import io.micronaut.context.annotation.ConfigurationProperties;

import jakarta.inject.Inject;

import sx.microservices.framework.config.selector.EnableSelector;
import sx.microservices.framework.config.selector.SchemaDefaultSelector;

/**
 * Registry storage configuration properties.
 */
@ConfigurationProperties("registry.storage")
public class RegistryStorageConfig {

  /**
   * Overwritten only when registry.storage.legacy-edge-id-enabled is present; false otherwise.
   */
  private boolean legacyEdgeIdEnabled = false;

  private final RegistryStoragePagingConfig paging;

  private final RegistryStorageOperatorsConfig operators;

  /**
   * Receives registry.storage.transaction.enabled through getTransaction().setEnabled.
   */
  @ConfigurationBuilder(value = "transaction")
  private final EnableSelector transaction = new EnableSelector(true);

  /**
   * Keys enabled-by-default, exclude and only under registry.storage.preserve-link-values go to
   * this selector's setters.
   */
  @ConfigurationBuilder(value = "preserve-link-values")
  private final SchemaDefaultSelector preserveLinkValues = new SchemaDefaultSelector(
      false);

  /**
   * Registry storage configuration properties.
   *
   * @param paging RegistryStoragePagingConfig.
   * @param operators RegistryStorageOperatorsConfig.
   */
  @Inject
  public RegistryStorageConfig(
      RegistryStoragePagingConfig paging,
      RegistryStorageOperatorsConfig operators
  ) {
    this.paging = paging;
    this.operators = operators;
  }

  public boolean isLegacyEdgeIdEnabled() {
    return legacyEdgeIdEnabled;
  }

  public void setLegacyEdgeIdEnabled(boolean legacyEdgeIdEnabled) {
    this.legacyEdgeIdEnabled = legacyEdgeIdEnabled;
  }

  public SchemaDefaultSelector getPreserveLinkValues() {
    return preserveLinkValues;
  }

  public EnableSelector getTransaction() {
    return transaction;
  }

  public RegistryStoragePagingConfig getPaging() {
    return paging;
  }

  public RegistryStorageOperatorsConfig getOperators() {
    return operators;
  }
}
