/*
 * Keeps parsed Avro schemas in memory under their lowercased names and tracks which collection
 * each schema belongs to in two maps kept in step. Registering parses the JSON, passes a map form
 * of it through the sorted mutator chain, parses the result again, and then updates the schema map
 * and both collection maps. Lookups by schema name ignore case, while collection names are used
 * exactly as SchemaUtils returns them. Discarding removes a schema from all three maps.
 */
package sx.microservices.framework.service.schema.impl;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;
import io.micronaut.core.util.StringUtils;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.avro.Schema;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sx.microservices.framework.error.ParameterException;
import sx.microservices.framework.service.schema.SchemaManager;
import sx.microservices.framework.service.schema.SchemaMutator;
import sx.microservices.framework.service.schema.extension.SchemaExtensionRegistry;
import sx.microservices.framework.util.BeanUtils;
import sx.microservices.framework.util.SchemaUtils;

@Singleton
public class EmbeddedAvroSchemaManager implements SchemaManager {

    private final Logger logger = LoggerFactory.getLogger(BeanUtils.getBeanOriginal(getClass()));
    /**
     * The first two maps are keyed by lowercased schema name; collectionToSchemas is keyed by
     * collection name, and each of its sets is replaced as a whole on every change.
     */
    private final Map<String, Schema> schemas = new ConcurrentHashMap<>();
    private final Map<String, String> schemaToCollection = new ConcurrentHashMap<>();
    private final Map<String, Set<Schema>> collectionToSchemas = new ConcurrentHashMap<>();

    private final List<SchemaMutator> mutators;
    private final ObjectMapper mapper;

    @Inject
    public EmbeddedAvroSchemaManager(List<SchemaMutator> mutators,
                                     ObjectMapper mapper,
                                     SchemaExtensionRegistry schemaExtensionRegistry) {
        // Working on a copy leaves the shared ObjectMapper untouched; the inclusion setting
        // affects only the map-to-JSON step of mutation.
        this.mapper = mapper.copy();
        this.mapper.setSerializationInclusion(JsonInclude.Include.ALWAYS);
        // sorted() uses the mutators' natural ordering, so each mutator must be Comparable or
        // construction fails; this order is the order in which mutate is applied.
        this.mutators = mutators.stream()
                .sorted()
                .collect(Collectors.toList());
        // Extension setup runs once, while this singleton is being built and before any schema can
        // be registered through it.
        schemaExtensionRegistry.setup();
    }

    @Override
    @NonNull
    public Collection<Schema> registered() {
        return schemas.values();
    }

    @Override
    @NonNull
    public Schema register(@NonNull String schemaAsJson) {
        Schema schema = getMutatedSchema(schemaAsJson);
        this.registerSchema(schema);
        this.registerCollection(schema);
        logger.trace("Registered '{}' AVRO Schema with '{}' fields",
                schema.getName(), schema.getFields().size());
        return schema;
    }

    @NonNull
    public Schema getMutatedSchema(@NonNull String schemaAsJson) {
        // The original is parsed outside the try, so an invalid schema throws to the caller; any
        // later failure is logged and the unmutated schema is returned.
        Schema origin = new Schema.Parser().parse(schemaAsJson);
        try {
            logger.trace("Starting '{}' AVRO Schema mutation", origin.getName());
            long started = System.currentTimeMillis();
            // Each mutator receives the map returned by the previous one plus the original parsed
            // schema; with no mutators the map is simply written back and parsed again.
            var mutatedSchemaAsMap = mapper.readValue(schemaAsJson, Map.class);
            for (var mutator : mutators) {
                mutatedSchemaAsMap = mutator.mutate(mutatedSchemaAsMap, origin);
            }
            logger.debug("Finished '{}' AVRO Schema mutation took '{}' millis",
                    origin.getName(), System.currentTimeMillis() - started);
            final String schemaEnriched = mapper.writeValueAsString(mutatedSchemaAsMap);
            return new Schema.Parser().parse(schemaEnriched);
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
        }
        return origin;
    }

    @Override
    public void discard(@NonNull String schemaName) {
        var schemaKey = getKey(schemaName);
        this.schemas.remove(schemaKey);
        var collection = this.schemaToCollection.get(schemaKey);
        // With no collection mapping only the schema entry goes; otherwise the collection's set is
        // replaced by a filtered copy, which may be empty, and the collection key stays.
        if (collection != null) {
            // schema names are matched case-insensitively, like the registry keys
            this.collectionToSchemas.computeIfPresent(collection,
                    (k, v) -> v.stream()
                            .filter(schema -> !getKey(schema.getName()).equals(schemaKey))
                            .collect(Collectors.toSet()));
        }
        this.schemaToCollection.remove(schemaKey);
    }

    @Override
    public Optional<Schema> getSchema(@Nullable String schemaName) {
        // A null or empty name yields empty before getKey could be called on it.
        return StringUtils.isEmpty(schemaName) ? Optional.empty() : Optional.ofNullable(this.schemas.get(getKey(schemaName)));
    }

    @Override
    public Collection<Schema> getSchemasByCollection(@Nullable String collectionName) {
        // Collection names are not lowercased, and an unknown name yields an empty set rather than
        // null.
        if (collectionName == null) {
            return Collections.emptySet();
        }
        return this.collectionToSchemas.getOrDefault(collectionName, Collections.emptySet());
    }

    @Override
    public Optional<String> getCollection(@Nullable String schemaName) {
        if (StringUtils.isEmpty(schemaName)) {
            return Optional.empty();
        } else {
            var schemaKey = getKey(schemaName);
            // An unknown schema yields empty, but a known schema whose collection mapping is
            // missing or empty throws ParameterException.
            if (!this.schemas.containsKey(schemaKey)) {
                return Optional.empty();
            } else {
                var collection = this.schemaToCollection.get(schemaKey);
                if (StringUtils.isEmpty(collection)) {
                    throw new ParameterException("Schema '{}' is present, but collection is not registered!", schemaName);
                }
                return Optional.of(collection);
            }
        }
    }

    private String getKey(String schemaName) {
        return schemaName.toLowerCase();
    }

    public void registerSchema(@NonNull Schema schema) {
        String schemaKey = getKey(schema.getName());
        this.schemas.put(schemaKey, schema);
    }

    public void registerCollection(@NonNull Schema schema) {
        String collectionName = SchemaUtils.getCollection(schema);
        String key = getKey(schema.getName());
        // Example: registering "Orders" again after its collection changed from "a" to "b" drops
        // it from "a" and then adds the new Schema to "b"; if the collection is unchanged, the old
        // entry is filtered out and the new one added below.
        String previous = this.schemaToCollection.put(key, collectionName);
        if (previous != null) {
            // a schema registered again replaces its earlier version
            this.collectionToSchemas.computeIfPresent(previous, (k, v) -> v.stream()
                    .filter(s -> !getKey(s.getName()).equals(key))
                    .collect(Collectors.toSet()));
        }
        // Every change stores a new set instead of editing the old one, so sets already returned
        // by getSchemasByCollection are never modified by this class.
        this.collectionToSchemas.compute(collectionName, (k, v) -> {
            Set<Schema> newSchemas = v == null ? new HashSet<>() : new HashSet<>(v);
            newSchemas.add(schema);
            return Set.copyOf(newSchemas);
        });
    }
}
