/*
 * Singleton wrapper around one injected Executor: io(), compute() and main() all return that same
 * instance, so they share one pool.
 */
package sx.microservices.framework.config;

import jakarta.inject.Inject;
import jakarta.inject.Named;
import jakarta.inject.Singleton;

import java.util.concurrent.Executor;

@Singleton
public class Executors {
  /**
   * Qualifier for the constructor's Executor; changing it changes which named bean is injected.
   */
  public static final String CORE_POOL_NAME = "registry";
  private final Executor executor;

  @Inject
  public Executors(@Named(CORE_POOL_NAME) Executor executor) {
    this.executor = executor;
  }

  public Executor io() {
    return executor;
  }

  public Executor compute() {
    return executor;
  }

  public Executor main() {
    return executor;
  }

}
