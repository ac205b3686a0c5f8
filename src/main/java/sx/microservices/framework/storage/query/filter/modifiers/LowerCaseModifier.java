/*
 * Wraps a field as LOWER(field); the selector form is the field behind the prefix, e.g.
 * modify_lower_name gives name and LOWER(name).
 */
package sx.microservices.framework.storage.query.filter.modifiers;

public class LowerCaseModifier
  implements FieldModifier {
  private static final String QUERY_PATTERN = "LOWER(%s)";

  public static final String PREFIX = "modify_lower_";
  private static final String CODE_PATTERN = "modify_lower_%s";

  @Override
  public String modify(String field) {
    return String.format(QUERY_PATTERN, field);
  }

  @Override
  public String codify(String field) {
    return String.format(CODE_PATTERN, field);
  }

  @Override
  public boolean support(String rawFieldName) {
    return rawFieldName.startsWith(PREFIX);
  }

  @Override
  public String extractFieldName(String rawName) {
    // Strips only the prefix; anything after it is taken as the field name.
    return rawName.substring(PREFIX.length());
  }
}
