/*
 * Property keys for an operation's user context and the origin values the origin key can hold.
 */
package sx.microservices.framework.config;

public class UserContextProperties {

  public static final String PROPERTY_STARTED = "_operation_started";
  public static final String PROPERTY_ORIGIN = "_operation_origin";

  public static final String ORIGIN_HTTP = "http";
  public static final String ORIGIN_KAFKA = "kafka";
  public static final String ORIGIN_GRPC = "grpc";
  public static final String ORIGIN_GRAPHQL = "graphql";

  /**
   * Private so the class, which only holds constants, cannot be instantiated from outside.
   */
  private UserContextProperties() {
  }
}
