/*
 * Helpers for document ids and names. They build "collection/id" ids, reject empty or "null" ids,
 * extract ids from arrays or collections of entities, and derive schema and collection names. Each
 * extractor applies an optional predicate, skips null or empty ids and returns an empty result for
 * null or empty input. The Unique variants collect into a set; the others keep order and
 * duplicates. A collection name is the lowercased schema name.
 */
package sx.microservices.framework.util;

import com.fasterxml.jackson.annotation.JsonIgnore;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;
import io.micronaut.core.util.ArrayUtils;
import io.micronaut.core.util.CollectionUtils;
import io.micronaut.core.util.StringUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.model.dao.Entity;

public final class DocumentUtils {

  /**
   * Takes id first but puts the collection first, so asId("42","users") gives "users/42".
   */
  public static String asId(String id, String collection) {
    return collection + "/" + id;
  }

  /**
   * Besides null and empty, the four-letter text "null" also counts as malformed.
   */
  public static boolean isIdMalformed(@Nullable String id) {
    return StringUtils.isEmpty(id) || "null".equals(id);
  }

  public static boolean isIdValid(@Nullable String id) {
    return !isIdMalformed(id);
  }

  public static String formatField(@NonNull String fieldName) {
    // Removes only space characters, so "first name" gives "firstname" while tabs stay.
    return fieldName.contains(" ") ? fieldName.replace(" ", "") : fieldName;
  }

  public static <T extends Entity> Set<String> getDocumentIdsUnique(T[] documents) {
    return getDocumentIdsUnique(documents, d -> true);
  }

  public static <T extends Entity> Collection<String> getDocumentIds(T[] documents) {
    return getDocumentIds(documents, d -> true);
  }

  public static <T extends Entity> Set<String> getDocumentIdsUnique(T[] documents, @NonNull Predicate<T> predicate) {
    if (ArrayUtils.isEmpty(documents)) {
      return Collections.emptySet();
    }
    // Entities filtered out by the predicate, or whose ids are null or empty, are skipped without
    // notice.
    return Arrays.stream(documents)
        .filter(predicate)
        .map(Entity::getId)
        .filter(StringUtils::isNotEmpty)
        .collect(Collectors.toSet());
  }

  public static <T extends Entity> Collection<String> getDocumentIds(T[] documents, @NonNull Predicate<T> predicate) {
    if (ArrayUtils.isEmpty(documents)) {
      return Collections.emptyList();
    }
    // Keeps array order and duplicate ids.
    return Arrays.stream(documents)
        .filter(predicate)
        .map(Entity::getId)
        .filter(StringUtils::isNotEmpty)
        .collect(Collectors.toList());
  }

  public static <T extends Entity> Set<String> getDocumentIdsUnique(Collection<T> documents) {
    return getDocumentIdsUnique(documents, d -> true);
  }

  public static <T extends Entity> List<String> getDocumentIds(Collection<T> documents) {
    return getDocumentIds(documents, d -> true);
  }

  public static <T extends Entity> Set<String> getDocumentIdsUnique(Collection<T> documents, @NonNull Predicate<T> predicate) {
    if (CollectionUtils.isEmpty(documents)) {
      return Collections.emptySet();
    }
    // The set gives no ordering guarantee.
    return documents.stream()
        .filter(predicate)
        .map(Entity::getId)
        .filter(StringUtils::isNotEmpty)
        .collect(Collectors.toSet());
  }

  public static <T extends Entity> List<String> getDocumentIds(Collection<T> documents, @NonNull Predicate<T> predicate) {
    if (CollectionUtils.isEmpty(documents)) {
      return Collections.emptyList();
    }
    return documents.stream()
        .filter(predicate)
        .map(Entity::getId)
        .filter(StringUtils::isNotEmpty)
        .collect(Collectors.toList());
  }

  /**
   * Reads getSchema from the instance, while the Class overload uses the simple class name; the
   * two agree only when getSchema returns that name.
   */
  public static String asSchema(@NonNull Document document) {
    return document.getSchema();
  }

  public static String asSchema(@NonNull Class<? extends Document> document) {
    return document.getSimpleName();
  }

  @JsonIgnore
  @NonNull
  public static String asCollection(@NonNull Document document) {
    return asCollection(document.getSchema());
  }

  @JsonIgnore
  @NonNull
  public static String asCollection(@NonNull Class<? extends Document> type) {
    return asCollection(asSchema(type));
  }

  @JsonIgnore
  @NonNull
  public static String asCollection(@NonNull String schemaName) {
    // Lowercases with the JVM default locale, so "UserProfile" gives "userprofile".
    return schemaName.toLowerCase();
  }

  private DocumentUtils() {
    throw new UnsupportedOperationException(
        "This is a utility class and cannot be instantiated");
  }
}
