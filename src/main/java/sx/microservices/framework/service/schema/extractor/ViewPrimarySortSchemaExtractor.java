/*
 * Finds the fields that define the primary sort of a search view. Each simple field whose
 * "primarySort" property is a string becomes one PrimarySort on its dotted path, and nested
 * records are walked recursively. extractPrimarySorts and buildPrimarySortForField call each
 * other, and the result lists fields depth first in schema order.
 */
package sx.microservices.framework.service.schema.extractor;

import com.arangodb.entity.arangosearch.PrimarySort;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.util.StringUtils;

import jakarta.inject.Named;
import jakarta.inject.Singleton;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.avro.Schema;

import sx.microservices.framework.error.AvroException;
import sx.microservices.framework.service.schema.SchemaExtractor;
import sx.microservices.framework.util.SchemaUtils;

/**
 * Primary sort extractor for view
 */
@Named("primarySort")
@Singleton
public class ViewPrimarySortSchemaExtractor implements SchemaExtractor<PrimarySort> {

    @Override
    public Collection<PrimarySort> extract(Schema schema) {
        return extractPrimarySorts(schema, "");
    }

    @NonNull
    public Collection<PrimarySort> extractPrimarySorts(Schema schema, String parentField) {
        return schema.getFields()
                .stream()
                .map(f -> buildPrimarySortForField(f, parentField))
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    private Collection<PrimarySort> buildPrimarySortForField(Schema.Field field, String parentField) {
        Optional<Schema> nestedRecordSchema = SchemaUtils.getNestedSchema(field);
        String fieldName = StringUtils.isEmpty(parentField) ? field.name() : parentField + "." + field.name();

        if (nestedRecordSchema.isPresent()) {
            return extractPrimarySorts(nestedRecordSchema.get(), fieldName);
        } else if (SchemaUtils.isFieldSimple(field) && (field.getObjectProp("primarySort") instanceof String)) {
            String sortType = (String) field.getObjectProp("primarySort");
            // At most one sort comes from each field.
            return List.of(buildPrimarySortForSimpleField(sortType, fieldName));
        } else {
            return Collections.emptyList();
        }
    }

    private PrimarySort buildPrimarySortForSimpleField(String sortType, String fieldName) {
        PrimarySort primarySort = PrimarySort.on(fieldName);
        // Matching is exact and case-sensitive: "asc" sorts ascending and "desc" descending, while
        // "ASC", for example, throws an AvroException naming the field.
        if ("asc".equals(sortType)) {
            primarySort.ascending(true);
        } else if ("desc".equals(sortType)) {
            primarySort.ascending(false);
        } else {
            throw new AvroException("Unknown primary sort type for field: " + fieldName);
        }

        return primarySort;
    }
}
