/*
 * Holds the parameters of a link query: one parent document, given by schema and id, plus the set
 * of child schemas whose linked documents are wanted. Instances come only from the static
 * factories. Each factory checks its input and throws ParameterException, so a built filter has a
 * non-empty parent id and at least one child schema.
 */
package sx.microservices.framework.service.link;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.util.CollectionUtils;
import io.micronaut.core.util.StringUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import sx.microservices.framework.error.ParameterException;
import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.util.DocumentUtils;

public class LinkFilter {

    private final String parentSchema;
    private final String parentId;
    private final Set<String> childSchemas;

    /**
     * Copies the child schemas into a new HashSet, so duplicates collapse and later changes to the
     * caller's collection do not reach the filter.
     */
    private LinkFilter(String parentSchema, String parentId, Collection<String> childSchemas) {
        this.parentSchema = parentSchema;
        this.parentId = parentId;
        this.childSchemas = new HashSet<>(childSchemas);
    }

    /**
     * The parent schema comes from DocumentUtils.asSchema, while the child schema is the class's
     * simple name as it stands, without lower-casing.
     */
    public static LinkFilter single(@NonNull Class<? extends Document> parentType,
                                    @NonNull String parentId,
                                    @NonNull Class<? extends Document> childType) {
        return multi(DocumentUtils.asSchema(parentType), parentId, List.of(childType.getSimpleName()));
    }

    public static LinkFilter single(@NonNull String parentSchema,
                                    @NonNull String parentId,
                                    @NonNull String childSchemas) {
        // List.of rejects a null element with NullPointerException before the checks in multi run.
        return multi(parentSchema, parentId, List.of(childSchemas));
    }

    public static LinkFilter multi(@NonNull String parentSchema,
                                   @NonNull String parentId,
                                   @NonNull Collection<String> childSchemas) {
        // An empty or null parent schema, parent id or child collection fails here, before any
        // instance exists.
        if (StringUtils.isEmpty(parentSchema) || CollectionUtils.isEmpty(childSchemas) || StringUtils.isEmpty(parentId)) {
            throw new ParameterException("Illegal link filter parameters!");
        }
        return new LinkFilter(parentSchema, parentId, childSchemas);
    }

    @SafeVarargs
    public static LinkFilter multi(@NonNull Class<? extends Document> parentSchema,
                                   @NonNull String parentId,
                                   @NonNull Class<? extends Document>... childSchemas) {
        if (StringUtils.isEmpty(parentId)) {
            throw new ParameterException("Illegal link filter parameters!");
        }
        // Child classes map to their simple names and are de-duplicated, so passing the same class
        // twice yields one schema.
        Set<String> schemas = Arrays.stream(childSchemas)
                .map(Class::getSimpleName)
                .collect(Collectors.toSet());
        if (schemas.isEmpty()) {
            throw new ParameterException("Child schemas can not be empty!");
        }
        // Here the parent schema is the lower-cased simple name: for a class named Order and id
        // "42", the filter holds parent "order".
        return new LinkFilter(parentSchema.getSimpleName().toLowerCase(), parentId, schemas);
    }

    public String getParentSchema() {
        return parentSchema;
    }

    public String getParentId() {
        return parentId;
    }

    /**
     * Returns the filter's own set rather than a copy.
     */
    public Collection<String> getChildSchemas() {
        return childSchemas;
    }
}
