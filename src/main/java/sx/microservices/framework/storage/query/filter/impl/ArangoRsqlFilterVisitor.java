/*
 * Turns an RSQL parse tree into a filter query: a text expression plus a map of named variables
 * holding the argument values. And/Or nodes recurse into their children, join the child texts with
 * && or || inside parentheses, and merge the child variables. Each comparison node finds its
 * RsqlOperator by symbol, strips an optional field modifier, casts the argument by the field's
 * Avro type from the SchemaManager, and lets the operator render the text. The counter is mutable
 * state shared by the whole walk, so one instance numbers the variables of a tree in visit order.
 */
package sx.microservices.framework.storage.query.filter.impl;

import cz.jirutka.rsql.parser.ast.AndNode;
import cz.jirutka.rsql.parser.ast.ComparisonNode;
import cz.jirutka.rsql.parser.ast.LogicalNode;
import cz.jirutka.rsql.parser.ast.NoArgRSQLVisitorAdapter;
import cz.jirutka.rsql.parser.ast.Node;
import cz.jirutka.rsql.parser.ast.OrNode;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;
import io.micronaut.core.util.StringUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import org.apache.avro.Schema;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sx.microservices.framework.error.RsqlException;
import sx.microservices.framework.service.schema.SchemaManager;
import sx.microservices.framework.storage.query.Query;
import sx.microservices.framework.storage.query.filter.RsqlOperator;
import sx.microservices.framework.storage.query.filter.modifiers.FieldModifier;
import sx.microservices.framework.storage.query.filter.modifiers.FieldModifierUtils;
import sx.microservices.framework.util.SchemaUtils;

public class ArangoRsqlFilterVisitor extends NoArgRSQLVisitorAdapter<Query> {
  private static final Logger log = LoggerFactory.getLogger(ArangoRsqlFilterVisitor.class);
  /**
   * Variable names are this prefix, the target name and the counter, e.g. target "doc" and counter
   * 3 give "filter_var_doc3".
   */
  private static final String FIELD_VAR_PREFIX = "filter_var_";
  private final SchemaManager schemaManager;
  private final String schema;
  private final String targetName;
  /**
   * Starts at the constructor value and grows by one or two for each comparison visited.
   */
  private int fieldCounter;
  /**
   * Keyed by the operator symbol text; a symbol missing from this map makes the comparison throw
   * RsqlException.
   */
  private final Map<String, RsqlOperator> rsqlOperatorMap;


  public ArangoRsqlFilterVisitor(
    @Nullable String schema,
    @NonNull String targetName,
    SchemaManager schemaManager,
    Map<String, RsqlOperator> rsqlOperatorMap, int fieldCounter) {
    this.schema = schema;
    this.targetName = targetName;
    this.fieldCounter = fieldCounter;
    this.schemaManager = schemaManager;
    this.rsqlOperatorMap = rsqlOperatorMap;
  }

  @Override
  public Query visit(AndNode node) {
    return visitNode(node);
  }

  @Override
  public Query visit(OrNode node) {
    return visitNode(node);
  }

  private Query visitNode(LogicalNode node) {
    StringJoiner filterJoiner = new StringJoiner(node instanceof OrNode ? " || " : " && ");
    Map<String, Object> vars = new HashMap<>(8);

    for (Node child : node.getChildren()) {
      Query accepted = child.accept(this);
      // Children take different counter values, so their variables normally sit side by side in
      // the merged map.
      vars.putAll(accepted.getVars());
      filterJoiner.add(accepted.getQuery());
    }
    // Yields "" instead of "()" when the joined text is empty, e.g. for a node with no children.
    String filter = wrap(filterJoiner.toString());
    return new Query(filter).variables(vars);
  }

  @NonNull
  private String wrap(@Nullable String s) {
    return StringUtils.isEmpty(s) ? "" : ("(" + s + ")");
  }

  @Override
  public Query visit(ComparisonNode node) {
    RsqlOperator operator = rsqlOperatorMap.get(node.getOperator().getSymbol());
    if (operator == null) {
      throw new RsqlException("Filter RSQL operation is not supported: " + node.getOperator());
    }

    // Special support for _key field
    String fieldName = node.getSelector().equals("id") ? "_key" : node.getSelector();

    // Only the exact selector "id" becomes "_key"; a modifier-prefixed selector keeps its text
    // until the modifier extracts the bare field name.
    FieldModifier fieldModifier = FieldModifierUtils.tryToParse(fieldName);
    if (fieldModifier != null) {
      fieldName = fieldModifier.extractFieldName(fieldName);
    }

    // The counter is consumed here even if the undefined path below takes a second name.
    String argumentName = FIELD_VAR_PREFIX + targetName + fieldCounter++;
    Schema.Type fieldType = getFieldType(schema, node.getSelector());
    // A single value for single-argument operators, otherwise a set of the argument strings.
    Object rawValue = toValueArgument(operator, node.getArguments());
    // Only castable operators convert the text to the schema type; others keep the raw strings.
    Object argumentValue = operator.isCastable() ? castValueByType(schema, fieldName, fieldType, rawValue) : rawValue;

    // Taken only when the schema gives no type and the value looks like a number or boolean. E.g.
    // "5" casts to Long 5, which differs from "5", so the operator receives both the text and the
    // cast form under two variable names.
    if (isValueTypeUndefined(fieldType, argumentValue)) {
      log.trace("Building Undefined Filter Query part for Schema '{}' and field '{}' and value: {}",
        schema,
        fieldName,
        argumentValue);
      String undefinedArgumentName = FIELD_VAR_PREFIX + targetName + fieldCounter++;
      Object undefinedArgumentValue = tryCastValue(argumentValue);
      if (undefinedArgumentValue != null && !argumentValue.equals(undefinedArgumentValue)) {
        return operator.getQueryUndefined(
          targetName,
          fieldName,
          argumentName,
          argumentValue,
          undefinedArgumentName,
          undefinedArgumentValue,
          fieldModifier
        );
      }
      return operator.getQuery(targetName, fieldName, undefinedArgumentName, argumentValue, fieldModifier);
    }

    log.trace("Building Defined Filter Query part for Schema '{}' and field '{}' and value: {}",
      schema,
      fieldName,
      argumentValue);
    return operator.getQuery(targetName, fieldName, argumentName, argumentValue, fieldModifier);
  }

  @Nullable
  private Schema.Type getFieldType(String schema, String fieldName) {
    return schemaManager.getSchema(schema)
      .flatMap(s -> SchemaUtils.getSchemaField(fieldName, s))
      .flatMap(SchemaUtils::getFieldType)
      .orElse(null);
  }

  /**
   * No type leaves the value unchanged; collections and arrays become sets with each element cast,
   * so duplicates merge, e.g. {"1","01"} for INT gives {1}.
   */
  private Object castValueByType(String schemaName, String fieldName, Schema.Type fieldType, Object o) {
    if (fieldType == null) {
      return o;
    }
    if (o instanceof Collection<?>) {
      return ((Collection<?>) o).stream()
        .map(v -> castFieldValue(schemaName, fieldName, fieldType, v))
        .collect(Collectors.toSet());
    }
    if (o.getClass().isArray()) {
      List<?> collect = Arrays.asList((Object[]) o);
      return collect.stream()
        .map(v -> castFieldValue(schemaName, fieldName, fieldType, v))
        .collect(Collectors.toSet());
    }
    return castFieldValue(schemaName, fieldName, fieldType, o);
  }

  private static Object castFieldValue(String schemaName,
                                       String fieldName,
                                       Schema.Type type,
                                       Object o) {
    try {
      String s = String.valueOf(o);
      // The value null stays text for every type: == and != turn it into a null-or-empty test.
      if ("null".equals(s)) {
        return o;
      }
      // Boolean.valueOf never throws: any text but "true", ignoring case, gives false. Types not
      // listed keep the original object.
      return switch (type) {
        case INT -> Integer.valueOf(s);
        case LONG -> Long.valueOf(s);
        case FLOAT -> Float.valueOf(s);
        case DOUBLE -> Double.valueOf(s);
        case BOOLEAN -> Boolean.valueOf(s);
        default -> o;
      };
    } catch (NumberFormatException nfe) {
      throw new RsqlException("RSQL parameter '{}' have " +
        "incompatible type for Schema '{}' for field '{}' with type '{}' failed with: {}",
        o, schemaName, fieldName, type.name(), nfe.getMessage());
    }
  }

  /**
   * Undefined means no schema type and a value that tryCastValue turns into something, e.g. "12"
   * is undefined, "abc" is not.
   */
  private boolean isValueTypeUndefined(@Nullable Schema.Type fieldType, Object value) {
    if (fieldType != null) {
      return false;
    }
    Object o = tryCastValue(value);
    if (o instanceof Collection && ((Collection<?>) o).isEmpty()) {
      // Empty collection does not mean undefined
      return false;
    }
    return o != null;
  }

  @Nullable
  private Object tryCastValue(Object value) {
    try {
      // Only the exact texts "true" and "false" become booleans.
      if (value instanceof String v) {
        if ("true".equals(v) || "false".equals(v)) {
          return Boolean.valueOf(v);
        }
        int dotIndex = v.indexOf('.');
        // Empty text and numbers with a leading zero and no dot, such as "0" or "007", stay text.
        if (v.isEmpty() || (v.charAt(0) == '0' && dotIndex == -1)) {
          return null;
        }
        for (int i = 0; i < v.length(); i++) {
          char c = v.charAt(i);
          // Allows digits, dots and a minus only at the start; "1.2.3" passes here but
          // Double.valueOf fails and the catch returns null, as does a long overflow.
          if ((!Character.isDigit(c)) && c != '.' && (c != '-' || i != 0)) {
            return null;
          }
        }
        return dotIndex != -1 ? Double.valueOf(v) : Long.valueOf(v);
      }
      // Elements that do not cast are dropped, so {"a","5"} gives {5}.
      if (value instanceof Collection) {
        return ((Collection<?>) value).stream()
          .map(this::tryCastValue)
          .filter(Objects::nonNull)
          .collect(Collectors.toSet());
      }
      if (!value.getClass().isArray()) {
        return value;
      }
      List<?> collect = Arrays.asList((Object[]) value);
      return collect.stream()
        .map(this::tryCastValue)
        .filter(Objects::nonNull)
        .collect(Collectors.toSet());
    } catch (NumberFormatException nfe) {
      return null;
    }
  }

  private Object toValueArgument(RsqlOperator operation, List<String> arguments) {
    // Several arguments to a single-argument operator throw; a multi-argument operator gets a set
    // even for one argument, losing order and duplicates.
    if (isMultiArg(operation, arguments)) {
      if (!operation.isMultiArgument()) {
        throw new UnsupportedOperationException(operation + " RSQL operation does not support multiple args!");
      }
      return new HashSet<>(arguments);
    }
    // An empty argument list makes orElseThrow throw NoSuchElementException.
    return arguments.stream().findFirst().orElseThrow();
  }

  public boolean isMultiArg(RsqlOperator operation, List<String> arguments) {
    return arguments.size() > 1 || operation.isMultiArgument();
  }

}
