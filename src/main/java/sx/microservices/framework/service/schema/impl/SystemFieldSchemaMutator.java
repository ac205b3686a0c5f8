/*
 * Rewrites the JSON form of an Avro schema so its field list starts with id, modified and schema
 * system fields, followed by the original fields minus any that clash with system names. mutate
 * changes the passed map in place and returns that same map.
 */
package sx.microservices.framework.service.schema.impl;

import io.micronaut.core.annotation.NonNull;

import jakarta.inject.Singleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.avro.Schema;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sx.microservices.framework.service.schema.SchemaMutator;
import sx.microservices.framework.util.BeanUtils;

/**
 * Adds SYSTEM FIELDS to the final FIELDS of SCHEMA.
 */
@Singleton
public class SystemFieldSchemaMutator implements SchemaMutator {

    private final Logger logger = LoggerFactory.getLogger(BeanUtils.getBeanOriginal(getClass()));

    @Override
    public int getOrder() {
        return Integer.MAX_VALUE - 100;
    }

    @Override
    @SuppressWarnings("all")
    @NonNull
    public Map<String, Object> mutate(@NonNull Map<String, Object> schemaAsJson, @NonNull Schema origin) {
        logger.trace("Mutating '{}' AVRO Schema with [id,schema,modified] system fields", origin.getName());
        // Expects a list of maps under "fields"; if the key is missing, the stream call fails with
        // a NullPointerException.
        List<Map> presentFields = ((List<Map>) schemaAsJson.get("fields")).stream()
          .filter(s -> {
              String fieldName = String.valueOf(s.get("name"));
              // Drops id, modified, schema, hidden and names starting with three underscores;
              // hidden is not added back below. For example, [id, title, ___tmp] keeps only title.
              return !("id".equals(fieldName) || "modified".equals(fieldName) || "schema".equals(fieldName) || "hidden".equals(fieldName) || fieldName.startsWith("___"));
          })
          .collect(Collectors.toList());
        List<Map> configuredFields = new ArrayList<>();
        // System fields come first, in the order id, modified, schema.
        configuredFields.add(Map.of("name", "id", "type", "string", "default", "", "doc", "Уникальный идентификатор документа"));
        configuredFields.add(Map.of("name", "modified", "type", "long", "default", 0, "doc", "Дата модификации как UnixTime"));
        //make schema field
        configuredFields.add(Map.of("name", "schema", "type", "string", "default", origin.getName(), "doc", "Имя схемы документа"));
        //and add present
        configuredFields.addAll(presentFields);
        // For example, [id, title] becomes [id, modified, schema, title].
        schemaAsJson.put("fields", configuredFields);
        return schemaAsJson;
    }

}
