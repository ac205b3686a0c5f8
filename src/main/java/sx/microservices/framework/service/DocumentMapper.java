package sx.microservices.framework.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;
import io.micronaut.core.util.CollectionUtils;
import io.micronaut.core.util.StringUtils;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sx.microservices.framework.error.ConvertException;
import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.service.schema.SchemaValidator;
import sx.microservices.framework.util.BeanUtils;
import sx.microservices.framework.util.DocumentUtils;

/**
 *
 * Service for mapping from object to JSON and back
 *
 **/
@Singleton
public class DocumentMapper {

    /**
     * Logger is named after the class returned by BeanUtils.getBeanOriginal for this instance's
     * runtime class.
     */
    private final Logger logger = LoggerFactory.getLogger(BeanUtils.getBeanOriginal(this.getClass()));

    private final ObjectMapper mapper;
    private final SchemaValidator validator;
    private final CollectionType mapCollectionType;

    @Inject
    public DocumentMapper(final ObjectMapper mapper,
                          final SchemaValidator validator) {
        this.mapper = mapper;
        this.validator = validator;
        // Built once and shared by convertAsMaps and map(Collection), whose target is always a
        // list of maps.
        this.mapCollectionType = mapper.getTypeFactory().constructCollectionType(List.class, Map.class);
    }

    /**
     *
     * Serialize object into json
     *
     * @param object object to be serialized
     * @return JSON representation
     */
    public String toJson(@Nullable final Object object) {
        try {
            return object == null ? null : mapper.writeValueAsString(object);
        } catch (Exception e) {
            throw new ConvertException(e.getMessage());
        }
    }

    /**
     * Unlike toJson, this never throws: failures are logged at warn level and yield an empty
     * Optional.
     */
    public Optional<String> tryJson(@Nullable final Object object) {
        try {
            return object == null ? Optional.empty() : Optional.ofNullable(mapper.writeValueAsString(object));
        } catch (Exception e) {
            logger.warn(e.getMessage());
            return Optional.empty();
        }
    }

    /**
     *
     * Validate and convert list of jsons into specific class list
     *
     * @param jsons list of json strings
     * @param type class to be deserialized
     * @return validated and deserialized json
     */
    @NonNull
    public <T extends Document> Collection<T> validateAndConvert(@Nullable final Collection<String> jsons,
                                                                 @NonNull final Class<T> type) {
        return validateAndConvert(jsons, type, DocumentUtils.asSchema(type));
    }

    /**
     * @see DocumentMapper#validateAndConvert(Collection, Class)
     *
     * @param schema explicit schema
     */
    @NonNull
    public <T extends Document> Collection<T> validateAndConvert(@Nullable final Collection<String> jsons,
                                                                 @NonNull final Class<T> type,
                                                                 @NonNull final String schema) {
        // Null or empty input gives an immutable empty list, not null.
        if (CollectionUtils.isEmpty(jsons)) {
            return Collections.emptyList();
        } else {
            // Each element is validated before it is converted, and the validator's returned
            // string is what gets parsed. The first failure aborts the whole batch, so no partial
            // list is returned.
            return jsons.stream().map((j) -> validator.validate(j, schema))
                    .map((s) -> convert(s, type, schema))
                    .collect(Collectors.toList());
        }
    }

    /**
     *
     * Validate and convert json into specific class
     *
     * @param json json string
     * @param type class to be deserialized
     * @return validated and deserialized json
     */
    public <T extends Document> T validateAndConvert(@Nullable final String json,
                                                     @NonNull final Class<T> type) {
        return validateAndConvert(json, type, DocumentUtils.asSchema(type));
    }

    /**
     * @see DocumentMapper#validateAndConvert(String, Class)
     *
     * @param schema explicit schema
     */
    public <T extends Document> T validateAndConvert(@Nullable final String json,
                                                     @NonNull final Class<T> type,
                                                     @NonNull final String schema) {
        // Validation runs before parsing, so invalid JSON never reaches Jackson here.
        String validated = validator.validate(json, schema);
        return convert(validated, type, schema);
    }

    /**
     *
     * Deserialize json list to class list
     *
     * @param jsons list of json strings
     * @param type class to deserialize
     * @return deserialized and casted to type json
     */
    @NonNull
    public <T> List<T> convert(@Nullable final Collection<String> jsons,
                               @NonNull final Class<T> type) {
        if (CollectionUtils.isEmpty(jsons)) {
            return Collections.emptyList();
        } else {
            return jsons.stream()
                    .map((s) -> convert(s, type))
                    .collect(Collectors.toList());
        }
    }

    /**
     *
     * Deserialize json list to class list
     *
     * @param jsons list of json strings
     * @param type class to deserialize
     * @param schema explicit schema
     * @return deserialized and casted to type json
     */
    @NonNull
    public <T extends Document> List<T> convert(@Nullable final Collection<String> jsons,
                                                @NonNull final Class<T> type,
                                                @NonNull final String schema) {
        if (CollectionUtils.isEmpty(jsons)) {
            return Collections.emptyList();
        } else {
            return jsons.stream()
                    .map((s) -> convert(s, type, schema))
                    .collect(Collectors.toList());
        }
    }

    /**
     *
     * Deserialize json to specific class instance
     *
     * @param json json string
     * @param type class to deserialize
     * @return deserialized and casted to type json
     */
    public <T> T convert(@Nullable final String json,
                         @NonNull final Class<T> type) {
        try {
            T t = mapper.readValue(json, type);
            // Only Document results get post-processing: the three named expand entries are
            // removed and a missing hidden flag becomes false. Other types come back as parsed.
            if (t instanceof Document) {
                ((Document) t).removeExpand("___system_properties");
                ((Document) t).removeExpand("___system_links");
                ((Document) t).removeExpand("hidden");

                // A null flag becomes false, so callers can read isHidden() without a null check.
                if (((Document) t).isHidden() == null)
                    ((Document) t).setHidden(false);
            }

            return t;
        } catch (Exception e) {
            throw new ConvertException(e.getMessage());
        }
    }

    /**
     * @see DocumentMapper#convert(String, Class)
     *
     * Add schema to document
     */
    public <T extends Document> T convert(@Nullable final String json,
                                          @NonNull final Class<T> type,
                                          @NonNull final String schema) {
        T document =  convert(json, type);
        // The explicit schema replaces any schema value read from the JSON.
        document.setSchema(schema);

        if (document.isHidden() == null)
            document.setHidden(false);

        return document;
    }

    /**
     *
     * Deserialize json to map
     *
     * @param json json string
     * @return json casted to map
     */
    public Map<String, Object> convertAsMap(@Nullable final String json) {
        try {
            // Null or "" gives an immutable empty map. Otherwise the input must be a JSON object.
            return StringUtils.isEmpty(json) ? Collections.emptyMap() : mapper.readValue(json, Map.class);
        } catch (Exception e) {
            throw new ConvertException(e.getMessage());
        }
    }

    /**
     *
     * Deserialize json list to maps list
     *
     * @param jsons json strings list
     * @return json list casted to maps
     */
    @NonNull
    public List<Map<String, Object>> convertAsMaps(@Nullable final String jsons) {
        try {
            // Input must be a JSON array of objects: "[{\"a\":1},{\"b\":2}]" gives two maps, {a=1}
            // and {b=2}.
            return StringUtils.isEmpty(jsons) ? Collections.emptyList() : mapper.readValue(jsons, mapCollectionType);
        } catch (Exception e) {
            throw new ConvertException(e.getMessage());
        }
    }

    /**
     *
     * Map class list to another class list
     *
     * @param collection objects list
     * @param type expected class
     * @return list of converted objects
     */
    @NonNull
    public <T, O> List<O> map(@Nullable final Collection<T> collection, Class<O> type) {
        try {
            if (CollectionUtils.isEmpty(collection)) {
                return Collections.emptyList();
            } else {
                // Built per call because the element type varies, unlike mapCollectionType.
                CollectionType collectionType = mapper.getTypeFactory().constructCollectionType(List.class, type);
                return mapper.convertValue(collection, collectionType);
            }
        } catch (Exception e) {
            throw new ConvertException(e.getMessage());
        }
    }

    /**
     *
     * Map class list to list of map
     *
     * @param collection objects list
     * @return list of maps
     */
    @NonNull
    public <T> List<Map<String, Object>> map(@Nullable final Collection<T> collection) {
        try {
            if (CollectionUtils.isEmpty(collection)) {
                return Collections.emptyList();
            } else {
                return mapper.convertValue(collection, mapCollectionType);
            }
        } catch (IllegalArgumentException e) {
            throw new ConvertException(e.getMessage());
        }
    }

    /**
     *
     * Map object into map
     *
     * @param t object
     * @return object as map
     */
    @NonNull
    public <T> Map<String, Object> map(@Nullable final T t) {
        return map(t, Map.class);
    }

    /**
     *
     * Converts object into concrete class
     *
     * @param t object
     * @param type expected class
     * @return object converted to type
     */
    @NonNull
    public <T> T map(@Nullable final Object t,
                     @NonNull final Class<T> type) {
        try {
            return mapper.convertValue(t, type);
        } catch (Exception e) {
            throw new ConvertException(e.getMessage());
        }
    }

    /**
     *
     * Converts object into concrete class
     *
     * @param t object
     * @param type expected class
     * @param schema explicit schema
     * @return object converted to type
     */
    @NonNull
    public <T extends Document> T map(@Nullable final Object t,
                                      @NonNull final Class<T> type,
                                      @NonNull final String schema) {
        T document = map(t, type);
        // The explicit schema overrides whatever value conversion produced.
        document.setSchema(schema);

        if (document.isHidden() == null)
            document.setHidden(false);

        return document;
    }

    /**
     * Splits the top-level JSON array into one JSON string per element: "[{\"a\":1},2]" gives
     * ["{\"a\":1}", "2"]. Null or "" gives an empty list.
     */
    @NonNull
    public List<String> unwrap(@Nullable final String jsons) {
        if (StringUtils.isEmpty(jsons)) {
            return Collections.emptyList();
        } else {
            try {
                JsonNode tree = mapper.readTree(jsons);
                // Presized to the element count of the root node.
                List<String> all = new ArrayList<>(tree.size());
                tree.forEach(node -> {
                    all.add(node.toString());
                });

                return all;
            } catch (IOException e) {
                throw new ConvertException(e.getMessage());
            }
        }
    }

}
