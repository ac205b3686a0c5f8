/*
 * Selects schemas as SchemaSelector does, except that a name in neither set is accepted only when
 * enabledByDefault is true. With the flag false and no only set, every schema is rejected.
 */
package sx.microservices.framework.config.selector;

import io.micronaut.core.annotation.NonNull;

import org.slf4j.Logger;

public class SchemaDefaultSelector extends SchemaSelector {
  private boolean enabledByDefault;

  public SchemaDefaultSelector(boolean enabledByDefault) {
    this.enabledByDefault = enabledByDefault;
  }

  public boolean isEnabledByDefault() {
    return enabledByDefault;
  }

  public void setEnabledByDefault(boolean enabledByDefault) {
    this.enabledByDefault = enabledByDefault;
  }

  /**
   * Order matters: a non-empty only set decides alone and exclude is skipped, so only={a} with
   * exclude={a} still accepts 'a'. Otherwise excluded names fail and the rest fall through to the
   * default flag.
   */
  @Override
  public boolean support(@NonNull String schemaName, Logger logger) {
    if (haveOnly()) {
      if (getOnly().contains(schemaName)) {
        logger.trace("Schema '{}' is configured as only", schemaName);
        return true;
      } else {
        logger.debug("Only configured Schemas are permitted, Schema '{}' isn't configured as only", schemaName);
        return false;
      }
    }
    if (getExclude().contains(schemaName)) {
      logger.debug("Schema '{}' is configured to be excluded configuration", schemaName);
      return false;
    }
    if (isEnabledByDefault()) {
      logger.trace("Configuration is enabled by default for all Schemas");
      return true;
    }
    return false;
  }
}
