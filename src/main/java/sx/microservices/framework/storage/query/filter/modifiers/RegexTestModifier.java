/*
 * Wraps a field as REGEX_TEST(field, "pattern", flag) with a case-insensitivity flag. Its selector
 * form is the prefix, field, pattern and flag separated by -_-, e.g.
 * modify_regextest_name-_-^a-_-true.
 */
package sx.microservices.framework.storage.query.filter.modifiers;

public class RegexTestModifier
  implements FieldModifier {
  private static final String QUERY_PATTERN = "REGEX_TEST(%s, \"%s\", %s)";

  public static final String PREFIX = "modify_regextest_";
  private static final String CODE_PATTERN = "modify_regextest_%s-_-%s-_-%s";

  private String fieldName;
  private String regexp;
  private boolean caseInsensitive = false;

  private RegexTestModifier(String fieldName, String regexp, boolean caseInsensitive) {
    this.fieldName = fieldName;
    this.regexp = regexp;
    this.caseInsensitive = caseInsensitive;
  }

  /**
   * The public constructors leave the field name null, so extractFieldName returns null for them;
   * only parse sets it.
   */
  public RegexTestModifier(String regexp) {
    this.regexp = regexp;
  }

  public RegexTestModifier(String regexp, boolean caseInsensitive) {
    this.regexp = regexp;
    this.caseInsensitive = caseInsensitive;
  }

  @Override
  public String modify(String field) {
    return String.format(QUERY_PATTERN, field, escapeStringLiteral(regexp), caseInsensitive ? "true" : "false");
  }

  /**
   * Escapes backslash, double quote, newline, carriage return and tab so the pattern stays inside
   * the quoted literal, e.g. a\d becomes a\\d.
   */
  private static String escapeStringLiteral(String value) {
    if (value == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '\\' -> sb.append("\\\\");
        case '"' -> sb.append("\\\"");
        case '\n' -> sb.append("\\n");
        case '\r' -> sb.append("\\r");
        case '\t' -> sb.append("\\t");
        default -> sb.append(c);
      }
    }
    return sb.toString();
  }

  @Override
  public String codify(String field) {
    // Writes the raw pattern, so a field or pattern containing -_- would split into extra parts
    // when parsed.
    return String.format(CODE_PATTERN, field, regexp, caseInsensitive);
  }

  @Override
  public boolean support(String rawFieldName) {
    return rawFieldName.startsWith(PREFIX);
  }

  @Override
  public String extractFieldName(String rawName) {
    return fieldName;
  }

  /**
   * Needs three parts, or indexing throws; parseBoolean reads anything but "true", ignoring case,
   * as false.
   */
  public static RegexTestModifier parse(String rawFieldName) {
    String[] params = rawFieldName
      .substring(PREFIX.length())
      .split("-_-");

    return new RegexTestModifier(
      params[0],
      params[1],
      Boolean.parseBoolean(params[2])
    );
  }
}
