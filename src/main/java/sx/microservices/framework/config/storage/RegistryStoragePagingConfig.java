/*
 * Pagination settings under registry.storage.paging, built with the no-argument constructor,
 * filled from keys, then passed into the RegistryStorageConfig constructor.
 */
package sx.microservices.framework.config.storage;

import io.micronaut.context.annotation.ConfigurationBuilder;
import io.micronaut.context.annotation.ConfigurationProperties;

import sx.microservices.framework.config.selector.SchemaDefaultSelector;

/**
 * Includes configuration for pagination of entities.
 */
@ConfigurationProperties("registry.storage.paging")
public class RegistryStoragePagingConfig {

  /**
   * Overwritten only when registry.storage.paging.per-page-maximum is present; 1000 otherwise.
   */
  private int perPageMaximum = 1000;

  /**
   * Receives counter.enabled-by-default, counter.exclude and counter.only through getCounter().
   */
  @ConfigurationBuilder("counter")
  private final SchemaDefaultSelector counter = new SchemaDefaultSelector(true);

  public int getPerPageMaximum() {
    return perPageMaximum;
  }

  public void setPerPageMaximum(int perPageMaximum) {
    this.perPageMaximum = perPageMaximum;
  }

  public SchemaDefaultSelector getCounter() {
    return counter;
  }
}
