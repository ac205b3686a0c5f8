/*
 * Adds a set of schema names to ignore beside the exclude and only sets it inherits. getIgnore
 * yields an empty set while none has been set.
 */
package sx.microservices.framework.config.selector;

import io.micronaut.core.annotation.NonNull;

import java.util.Collections;
import java.util.Set;

public class IgnoreSchemaSelector extends SchemaSelector {
  private Set<String> ignore;

  @NonNull
  public Set<String> getIgnore() {
    return ignore == null ? Collections.emptySet() : ignore;
  }

  public void setIgnore(Set<String> ignore) {
    this.ignore = ignore;
  }
}
