/*
 * Turns dotted expand paths such as "a.b.c" into nested Field chains and merges chains that share
 * a root, so "a.b" and "a.c" become one field a holding b and c. The collection overload builds
 * one chain per path, groups the chains by top-level name and folds each group with merge, which
 * merges same-named children recursively. asSimple goes the other way and keeps only top-level
 * names.
 */
package sx.microservices.framework.util;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;
import io.micronaut.core.util.ArrayUtils;
import io.micronaut.core.util.CollectionUtils;
import io.micronaut.core.util.StringUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import sx.microservices.registry.handlers.model.Field;

public final class ExpandUtils {

  public static List<String> asSimple(Collection<Field> fields) {
    return CollectionUtils.isEmpty(fields) ? Collections.emptyList() :
        fields.stream().map(Field::getName).collect(Collectors.toList());
  }

  @NonNull
  public static Collection<Field> getExpand(String... expand) {
    return ArrayUtils.isEmpty(expand) ? Collections.emptyList() : getExpand(Arrays.asList(expand));
  }

  @NonNull
  public static Collection<Field> getExpand(Collection<String> expand) {
    if (CollectionUtils.isEmpty(expand)) {
      return Collections.emptyList();
    }

    // Null or empty paths yield null here and are dropped before grouping.
    Map<String, List<Field>> groupedExpands = expand.stream()
        .map(ExpandUtils::getExpand)
        .filter(Objects::nonNull)
        .collect(Collectors.groupingBy(Field::getName));

    // Results are collected into a set, so input order is not kept.
    return groupedExpands.entrySet().stream()
        .map(e -> e.getValue().stream()
            .reduce(ExpandUtils::merge)
            .orElse(null))
        .filter(Objects::nonNull)
        .collect(Collectors.toSet());
  }

  /**
   * Both fields must share a name. Children from both are pooled, grouped by name and merged
   * recursively, so a.b.x and a.b.y give a, holding one b with x and y.
   */
  private static Field merge(Field field1, Field field2) {
    if (!field1.getName().equals(field2.getName())) {
      throw new IllegalStateException("Fields have different name and can not be merged!");
    }
    Map<String, List<Field>> groupedSubFields = Stream.concat(field1.getFields().stream(), field2.getFields().stream())
        .collect(Collectors.groupingBy(Field::getName));
    Set<Field> mergedSubFields = groupedSubFields.entrySet().stream()
        .map(e -> e.getValue().stream()
            .reduce(ExpandUtils::merge)
            .orElse(null))
        .filter(Objects::nonNull)
        .collect(Collectors.toSet());
    return Field.includeOne(field1.getName(), mergedSubFields);
  }

  @Nullable
  public static Field getExpand(String expand) {
    if (StringUtils.isEmpty(expand)) {
      return null;
    }
    String[] split = expand.split("\\.");
    Field field = null;
    // Builds from the last segment back to the first, wrapping each field in its parent: "a.b.c"
    // gives c, then b over c, then a over b. Inner empty segments, as in "a..b", become fields
    // with empty names.
    for(int i = split.length - 1; i >= 0; i--) {
      if (field != null) {
        field = Field.includeOne(split[i], List.of(field));
      } else {
        field = Field.includeOne(split[i]);
      }
    }
    return field;
  }

  private ExpandUtils() {
    throw new UnsupportedOperationException(
        "This is a utility class and cannot be instantiated");
  }
}
