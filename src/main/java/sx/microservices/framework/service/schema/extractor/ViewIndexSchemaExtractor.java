/*
 * Collects fulltext view indexes from an Avro record schema, recursing into nested records with
 * dotted field paths in the same way as the index extractors. Each "index" list entry on a simple
 * field whose type is "fulltext" becomes one ViewIndex. Unlike the persistent and TTL extractors,
 * nothing is grouped by id, so each matching entry yields its own index, in schema field order,
 * depth first.
 */
package sx.microservices.framework.service.schema.extractor;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.util.CollectionUtils;
import io.micronaut.core.util.StringUtils;

import jakarta.inject.Named;
import jakarta.inject.Singleton;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.avro.Schema;

import sx.microservices.framework.repository.index.ViewIndex;
import sx.microservices.framework.service.schema.SchemaExtractor;
import sx.microservices.framework.util.SchemaUtils;

/**
 * View index extractor
 */
@Named("viewIndex")
@Singleton
public class ViewIndexSchemaExtractor implements SchemaExtractor<ViewIndex> {

    @Override
    public Collection<ViewIndex> extract(Schema schema) {
        return extractFulltextIndexes(schema, "");
    }

    /**
     * This method and buildViewIndexForField are protected so a subclass can change how fields are
     * walked; the two call each other for nested records.
     */
    @NonNull
    protected Collection<ViewIndex> extractFulltextIndexes(Schema schema, String parentField) {
        return schema.getFields()
                .stream()
                .map(f -> buildViewIndexForField(f, parentField))
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    protected Collection<ViewIndex> buildViewIndexForField(Schema.Field field, String parentField) {
        Optional<Schema> nestedRecordSchema = SchemaUtils.getNestedSchema(field);
        String fieldName = StringUtils.isEmpty(parentField) ? field.name() : parentField + "." + field.name();

        if (nestedRecordSchema.isPresent()) {
            return extractFulltextIndexes(nestedRecordSchema.get(), fieldName);
        } else if (SchemaUtils.isFieldSimple(field) && (field.getObjectProp("index") instanceof List)) {
            List<?> prop = (List<?>) field.getObjectProp("index");
            return prop.stream()
                    .filter(index -> index instanceof Map)
                    .filter(index -> "fulltext".equals(((Map<?, ?>) index).get("type")))
                    .map(index -> buildViewIndexForSimpleField((Map<?, ?>) index, fieldName))
                    .collect(Collectors.toList());
        } else {
            return Collections.emptyList();
        }
    }

    private ViewIndex buildViewIndexForSimpleField(Map indexAvro, String fieldName) {
        // The options list must be non-empty, and its first element names the analyzer; for
        // example, ["x", "y"] uses "x", and later elements are ignored.
        List<?> options = (List<?>) indexAvro.getOrDefault("options", Collections.emptyList());
        if (CollectionUtils.isEmpty(options))
            throw new IllegalArgumentException("Fulltext index analyzer is not specified for Schema on field: " + fieldName);

        ViewIndex.ViewAnalyzer analyzer = ViewIndex.ViewAnalyzer.ofText(options.get(0).toString());
        return ViewIndex.on(fieldName, analyzer);
    }
}
