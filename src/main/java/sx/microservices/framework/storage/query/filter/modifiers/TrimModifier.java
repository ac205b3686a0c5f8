/*
 * Wraps a field as TRIM(field, n), where the enum maps both ends to 0, start to 1 and end to 2.
 * The selector form is the field and enum name, e.g. modify_trim_name-START gives TRIM(name, 1).
 */
package sx.microservices.framework.storage.query.filter.modifiers;

public class TrimModifier
  implements FieldModifier {
  private static final String QUERY_PATTERN = "TRIM(%s, %s)";

  public static final String PREFIX = "modify_trim_";
  private static final String CODE_PATTERN = "modify_trim_%s-%s";

  private String fieldName;
  private final Type type;

  private TrimModifier(String fieldName, Type type) {
    this.fieldName = fieldName;
    this.type = type;
  }

  /**
   * Leaves the field name null, so extractFieldName returns null; only parse sets it.
   */
  public TrimModifier(Type type) {
    this.type = type;
  }

  @Override
  public String modify(String field) {
    return String.format(QUERY_PATTERN, field, this.type.getValue());
  }

  @Override
  public String codify(String field) {
    return String.format(CODE_PATTERN, field, this.type.name());
  }

  @Override
  public boolean support(String rawFieldName) {
    return rawFieldName.startsWith(PREFIX);
  }

  @Override
  public String extractFieldName(String rawName) {
    return fieldName;
  }

  public static TrimModifier parse(String rawFieldName) {
    String[] params = rawFieldName
      .substring(PREFIX.length())
      .split("-");

    return new TrimModifier(
      params[0],
      Type.valueOf(params[1])
    );
  }


  public enum Type {
    START_AND_END(0),
    START(1),
    END(2),
    ;

    private final int value;

    Type(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }
  }
}
