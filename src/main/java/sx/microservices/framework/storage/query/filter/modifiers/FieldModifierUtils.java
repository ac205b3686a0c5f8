/*
 * Picks the FieldModifier for a selector by its prefix and returns null when none matches.
 */
package sx.microservices.framework.storage.query.filter.modifiers;

import java.util.Set;

public final class FieldModifierUtils {

  /**
   * No prefix starts another, so at most one matches and the unordered iteration of Set.of does
   * not change the result.
   */
  public static final Set<String> PREFIXES = Set.of("modify_lower_",
    "modify_upper_",
    "modify_substring_",
    "modify_trim_",
    "modify_regextest_"
  );

  public static FieldModifier tryToParse(String rawFieldName) {
    for (String prefix : PREFIXES) {
      if (rawFieldName.startsWith(prefix)) {
        // The case labels are the classes' PREFIX constants, which must equal these strings; lower
        // and upper need no parameters, the others parse them from the selector.
        return switch (prefix) {
          case LowerCaseModifier.PREFIX -> new LowerCaseModifier();
          case UpperCaseModifier.PREFIX -> new UpperCaseModifier();
          case SubstringModifier.PREFIX -> SubstringModifier.parse(rawFieldName);
          case TrimModifier.PREFIX -> TrimModifier.parse(rawFieldName);
          case RegexTestModifier.PREFIX -> RegexTestModifier.parse(rawFieldName);
          default -> null;
        };
      }
    }
    return null;
  }


  private FieldModifierUtils() {
    throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
  }
}
