/*
 * Walks an Avro record schema field by field, descending into nested records, and turns the
 * "index" entries of one index type on each simple field into index objects. Subclasses supply
 * that type name, how one entry becomes an index, and how several indexes sharing an id merge into
 * one. extractIndexes and buildIndexForField call each other, carrying the dotted path of the
 * enclosing fields.
 */
package sx.microservices.framework.service.schema.extractor;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.util.StringUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.avro.Schema;

import sx.microservices.framework.repository.index.Index;
import sx.microservices.framework.service.schema.SchemaExtractor;
import sx.microservices.framework.util.SchemaUtils;

/**
 * Abstract index extractor for persistent and ttl
 */
abstract class AbstractIndexSchemaExtractor<T extends Index<T,?>> implements SchemaExtractor<T> {

    @Override
    public Collection<T> extract(Schema schema) {
        // An empty prefix makes top-level fields keep their bare names.
        return extractIndexes(schema, "");
    }

    @NonNull
    public Collection<T> extractIndexes(Schema schema, String parentField) {
        // Grouping by id lets entries declared on different fields be merged; each group's list
        // keeps schema order, but the groups come from a hash map, so the order of the returned
        // indexes is not fixed.
        Map<String, List<T>> grouped = schema.getFields()
                .stream()
                .map(f -> buildIndexForField(f, parentField))
                .flatMap(Collection::stream)
                .collect(Collectors.groupingBy(Index::getId));

        return grouped.values()
                .stream()
                .map(i -> i.size() > 1 ? groupIndexes(i) : i.iterator().next())
                .collect(Collectors.toList());
    }

    private Collection<T> buildIndexForField(Schema.Field field, String parentField) {
        Optional<Schema> nestedRecordSchema = SchemaUtils.getNestedSchema(field);
        // For example, parent "address" and field "city" give "address.city".
        String fieldName = StringUtils.isEmpty(parentField) ? field.name() : parentField + "." + field.name();
        if (nestedRecordSchema.isPresent()) {
            return extractIndexes(nestedRecordSchema.get(), fieldName);
        } else if (SchemaUtils.isFieldSimple(field) && (field.getObjectProp("index") instanceof List)) {
            // Entries that are not maps, or whose type differs from getIndexType, are dropped, so
            // one list can hold entries for several extractors.
            List<?> prop = (List<?>) field.getObjectProp("index");
            return prop.stream()
                    .filter(index -> index instanceof Map)
                    .filter(index -> getIndexType().equals(((Map<?, ?>) index).get("type")))
                    .map(index -> buildIndex((Map<?,?>) index, fieldName))
                    .collect(Collectors.toList());
        } else {
            return Collections.emptyList();
        }
    }

    protected abstract String getIndexType();

    protected abstract T groupIndexes(List<T> indexWithSameId);

    protected abstract T buildIndex(Map indexAsMap, String fieldName);
}
