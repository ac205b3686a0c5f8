/*
 * Wraps a field as SUBSTRING(field, offset) or SUBSTRING(field, offset, length). The selector form
 * is the prefix, field, offset and optional length joined by single hyphens, e.g.
 * modify_substring_name-2-5.
 */
package sx.microservices.framework.storage.query.filter.modifiers;

public class SubstringModifier
  implements FieldModifier {
  private static final String QUERY_PATTERN = "SUBSTRING(%s, %s)";
  private static final String QUERY_PATTERN_WITH_LENGTH = "SUBSTRING(%s, %s, %s)";

  public static final String PREFIX = "modify_substring_";
  private static final String CODE_PATTERN = "modify_substring_%s-%s-%s";

  private String fieldName;
  private Integer offset;
  private Integer length;

  private SubstringModifier(String fieldName, Integer offset, Integer length) {
    this.offset = offset;
    this.length = length;
    this.fieldName = fieldName;
  }

  public SubstringModifier(Integer offset) {
    this.offset = offset;
  }

  public SubstringModifier(Integer offset, Integer length) {
    this.offset = offset;
    this.length = length;
  }

  @Override
  public String modify(String field) {
    if (length == null) {
      return String.format(QUERY_PATTERN, field, offset);
    }
    return String.format(QUERY_PATTERN_WITH_LENGTH, field, offset, length);
  }

  @Override
  public String codify(String field) {
    // Without a length a trailing hyphen is written, e.g. modify_substring_name-2-; split drops
    // the empty last part, so parse reads the length back as null.
    return String.format(CODE_PATTERN, field, offset, length == null ? "" : length);
  }

  @Override
  public boolean support(String rawFieldName) {
    return rawFieldName.startsWith(PREFIX);
  }


  @Override
  public String extractFieldName(String rawName) {
    return fieldName;
  }

  public static SubstringModifier parse(String rawFieldName) {
    String[] params = rawFieldName
      .substring(PREFIX.length())
      .split("(?<!-)-");


    return new SubstringModifier(
      params[0],
      Integer.parseInt(params[1]),
      params.length == 3 ? Integer.parseInt(params[2]) : null
    );
  }
}
