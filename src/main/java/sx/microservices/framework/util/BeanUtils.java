/*
 * Resolves the simple class name that identifies a bean, unwrapping classes whose simple name
 * contains "$Intercepted" to their superclass; a null object gives null.
 */
package sx.microservices.framework.util;

import io.micronaut.core.annotation.NonNull;

public final class BeanUtils {

  public static String getBeanName(Object o) {
    return o == null ? null : getBeanName(o.getClass());
  }

  public static String getBeanName(@NonNull Class<?> type) {
    return getBeanOriginal(type).getSimpleName();
  }

  public static Class<?> getBeanOriginal(@NonNull Class<?> type) {
    return type.getSimpleName().contains("$Intercepted") ? type.getSuperclass() : type;
  }

  private BeanUtils() {
    throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
  }
}
