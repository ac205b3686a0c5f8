/*
 * Holds one flag bound under registry.storage.operators; the bean is passed to the
 * RegistryStorageConfig constructor, and like-enabled stays false when unset.
 */
package sx.microservices.framework.config.storage;

import io.micronaut.context.annotation.ConfigurationProperties;

@ConfigurationProperties(value = "registry.storage.operators")
public class RegistryStorageOperatorsConfig {

  private boolean likeEnabled = false;

  public boolean isLikeEnabled() {
    return likeEnabled;
  }

  public void setLikeEnabled(boolean likeEnabled) {
    this.likeEnabled = likeEnabled;
  }
}
