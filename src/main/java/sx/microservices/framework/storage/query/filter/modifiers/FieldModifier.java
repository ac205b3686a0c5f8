/*
 * Contract for a field transform: query text for a field, its prefixed selector form, and the bare
 * field name.
 */
package sx.microservices.framework.storage.query.filter.modifiers;

public interface FieldModifier {

  String modify(String field);
  String codify(String field);
  boolean support(String rawFieldName);

  String extractFieldName(String rawName);
}
