/*
 * Filters schema names with two optional sets. A non-empty only set admits just its members;
 * otherwise names in exclude are rejected and all others accepted. Null sets read as empty through
 * the getters.
 */
package sx.microservices.framework.config.selector;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.util.CollectionUtils;

import java.util.Collections;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SchemaSelector {
  private static final Logger logger = LoggerFactory.getLogger(SchemaSelector.class);
  private Set<String> exclude;
  private Set<String> only;

  @NonNull
  public Set<String> getExclude() {
    return exclude == null ? Collections.emptySet() : exclude;
  }

  public void setExclude(Set<String> exclude) {
    this.exclude = exclude;
  }

  /**
   * True only when only is non-null and non-empty, so an empty set behaves like none and exclude
   * then applies.
   */
  public boolean haveOnly() {
    return CollectionUtils.isNotEmpty(only);
  }

  @NonNull
  public Set<String> getOnly() {
    return only == null ? Collections.emptySet() : only;
  }

  public void setOnly(Set<String> only) {
    this.only = only;
  }

  public boolean support(@NonNull String schemaName) {
    return support(schemaName, logger);
  }

  /**
   * Example: only empty and exclude={audit} gives false for 'audit' and true for 'billing'.
   * Callers can pass their own logger; the one-argument overload uses this class's logger.
   */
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
    return true;
  }
}
