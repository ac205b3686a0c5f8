/*
 * Base document entity holding an id, hidden flag, modification time in epoch seconds, schema
 * name, a set of DocumentProperty flags, and a map of "expands" holding every extra field.
 * Jackson's any-setter and any-getter route unknown JSON fields into that map and back out,
 * leaving keys with the system ("___") or internal ("__") prefix out of output. Link declarations
 * are kept as an expand under SYSTEM_LINK_FIELD; getAllLinks merges them with the overridable
 * getLinkedFields, turns each into a Link and fills its value from the expand named by the link's
 * field. create builds a fresh document with a random UUID, hidden false and modified set to now.
 */
package sx.microservices.framework.model.dao;

import com.arangodb.entity.DocumentField;
import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;
import io.micronaut.core.util.CollectionUtils;
import io.micronaut.core.util.StringUtils;
import io.swagger.v3.oas.annotations.Hidden;
import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.time.Instant;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.avro.reflect.AvroIgnore;

import sx.microservices.framework.error.ParameterException;
import sx.microservices.framework.model.Link;
import sx.microservices.framework.model.LinkedField;
import sx.microservices.framework.util.DocumentUtils;

/**
 * Implementation of the root entity.
 * Contains simple identification properties.
 */
public class Document implements Entity, sx.microservices.registry.handlers.Document, Serializable {

    /**
     * SYSTEM_PREFIX begins with INTERNAL_PREFIX, so any system key such as "___system_links" also
     * passes the internal check.
     */
    public static final String SYSTEM_PREFIX = "___";
    public static final String SYSTEM_PROPS_FIELD = SYSTEM_PREFIX + "system_properties";
    public static final String SYSTEM_LINK_FIELD = SYSTEM_PREFIX + "system_links";
    public static final String INTERNAL_PREFIX = "__";
    public static final String ID_FIELD = "id";
    public static final String HIDDEN_FIELD = "hidden";
    public static final String SCHEMA_FIELD = "schema";
    public static final String MODIFIED_FIELD = "modified";
    public static final String QUERY_VARIABLE_NAME = "t";

    @Schema(description = "Уникальный идентификатор документа", required = true)
    @DocumentField(DocumentField.Type.KEY)
    private String id;
    @Hidden
    @Schema(hidden = true)
    @AvroIgnore
    private Boolean hidden;

    /**
     * Stays 0 until modify is called; toString leaves a zero value out.
     */
    @Schema(description = "Дата модификации как UnixTime (Может требоваться при обновлении)", implementation = long.class, accessMode = Schema.AccessMode.READ_ONLY)
    private long modified;

    @Schema(description = "Имя схемы документа", implementation = String.class, accessMode = Schema.AccessMode.READ_ONLY)
    @JsonProperty(required = true)
    private String schema;
    @JsonIgnore
    @AvroIgnore
    @Hidden
    private Set<DocumentProperty> properties;

    /**
     * Created lazily by setExpand and skipped by Java serialization because it is transient.
     */
    @Hidden
    @AvroIgnore
    private transient Map<String, Object> expands;

    protected Document() {
        // for reflection
    }

    /**
     * Create new instance with defined schema and transient fields.
     *
     * @param schema schema of document
     * @return document
     */
    public static Document create(@NonNull String schema) {
        if (StringUtils.isEmpty(schema)) {
            throw new ParameterException("Document schema can not be empty, but was: {}", schema);
        }
        // Setting id, schema, hidden and modified here gives a new document every core field
        // without further calls.
        Document document = new Document();
        document.setId(UUID.randomUUID().toString());
        document.setSchema(schema);
        document.setHidden(false);
        document.modify();
        return document;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Schema(hidden = true)
    @JsonIgnore
    @Hidden
    public Boolean isHidden() {
        return hidden;
    }

    @JsonProperty
    @Hidden
    @Schema(hidden = true)
    public void setHidden(Boolean hidden) {
        this.hidden = hidden;
    }

    @JsonProperty
    public long getModified() {
        return modified;
    }

    @JsonProperty
    @NonNull
    public String getSchema() {
        // Subclasses always report the schema derived from their class, so setSchema only affects
        // a plain Document.
        return Document.class.equals(getClass()) ? schema : DocumentUtils.asSchema(getClass());
    }

    @JsonProperty
    public Document setSchema(String schema) {
        this.schema = schema;
        return this;
    }

    /**
     * Return all fields that are declared as links.
     * By default, they are taken from the system links expand, but you can override this method.
     *
     * @return declared links
     */
    @JsonIgnore
    protected Collection<LinkedField> getLinkedFields() {
        // Reads the same SYSTEM_LINK_FIELD expand that getAllLinks adds as extras, so unless
        // overridden each declaration arrives twice and relies on distinct() to drop the copy.
        return this.<Collection<LinkedField>>getExpandOptional(SYSTEM_LINK_FIELD).orElse(Collections.emptyList());
    }

    @JsonIgnore
    @NonNull
    public final List<Link> getLinks() {
        // Keeps only links whose value passes Link.haveValue, e.g. dropping a declared link whose
        // expand is absent or an empty list.
        return getAllLinks().stream().filter(Link::haveValue).collect(Collectors.toList());
    }

    /**
     * Returns declared and undeclared links (using {@link #setExpand(String, Object)} method).
     *
     * @return declared and undeclared links
     */
    @JsonIgnore
    @NonNull
    public final List<Link> getAllLinks() {
        Collection<LinkedField> extraLinkedFields = this.<Collection<LinkedField>>getExpandOptional(SYSTEM_LINK_FIELD)
                .orElse(Collections.emptyList());

        // Overridden declarations come first, and distinct() compares by field and schema. The
        // value is the raw expand, which may be null.
        return Stream.of(getLinkedFields(), extraLinkedFields)
                .flatMap(Collection::stream)
                .distinct()
                .map(LinkedField::asLink)
                .map(l -> l.setValue(getExpandValue(l.getField())))
                .collect(Collectors.toList());
    }

    /**
     * Null, an empty collection and an empty map count as absent; any other value, even an empty
     * string, counts as present.
     */
    public final boolean haveExpand(String field) {
        Object expand = getExpand(field);
        if (expand == null) {
            return false;
        }
        if (expand instanceof Collection) {
            return !((Collection<?>) expand).isEmpty();
        }
        if (expand instanceof Map) {
            return !((Map<?, ?>) expand).isEmpty();
        }
        return true;
    }

    @JsonIgnore
    @Nullable
    public final Object getExpand(String field) {
        return getExpandValue(field);
    }

    @JsonIgnore
    @Nullable
    public final <D> D getExpandValue(@Nullable String field) {
        // Returns null for no expands or an empty field name. The cast is unchecked, so a wrong
        // type parameter fails only where the caller uses the result.
        if (CollectionUtils.isEmpty(expands) || StringUtils.isEmpty(field)) {
            return null;
        }
        return (D) expands.get(field);
    }

    @JsonIgnore
    @NonNull
    public final <D> Optional<D> getExpandOptional(@Nullable String field) {
        return Optional.ofNullable(getExpandValue(field));
    }

    @JsonIgnore
    @NonNull
    public final <D> Collection<D> getExpandCollection(@Nullable String field) {
        if (CollectionUtils.isEmpty(expands) || StringUtils.isEmpty(field)) {
            return Collections.emptyList();
        }
        Object o = expands.get(field);
        // A non-collection value gives an empty list rather than being wrapped as one element.
        return o instanceof Collection ? ((Collection<D>) o) : Collections.emptyList();
    }

    @JsonIgnore
    @NonNull
    public final Map<String, Object> getExpandsInternal() {
        if (expands == null) {
            return Collections.emptyMap();
        }
        // Returns a new map of keys starting with "__", which includes system keys. setExpand
        // never stores null values, so toMap does not hit a null.
        return expands.entrySet()
                .stream()
                .filter(e -> isFieldInternal(e.getKey()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    @JsonAnyGetter
    @NonNull
    public final Map<String, Object> getExpands() {
        if (expands == null) {
            return Collections.emptyMap();
        }
        // Feeds Jackson output with a fresh map excluding system and internal keys, so changes to
        // the returned map do not reach the document.
        return expands.entrySet()
                .stream()
                .filter(e -> !isFieldSystem(e.getKey()) && !isFieldInternal(e.getKey()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    @JsonAnySetter
    public final void setExpand(@Nullable String field, @Nullable Object value) {
        // A null value is ignored rather than clearing the field; removeExpand is the way to drop
        // one.
        if (StringUtils.isEmpty(field) || value == null) {
            return;
        }
        // Database keys and the document's own fields are skipped so that deserializing them does
        // not also store copies among the expands.
        if ("_rev".equals(field) || "_id".equals(field) || "_key".equals(field) || SCHEMA_FIELD.equals(field)
                || HIDDEN_FIELD.equals(field) || MODIFIED_FIELD.equals(field) || ID_FIELD.equals(field)) {
            return;
        }
        if (CollectionUtils.isEmpty(expands)) {
            expands = new HashMap<>(8);
        }
        expands.put(field, value);
    }

    @JsonIgnore
    public final void removeExpand(String field) {
        if (CollectionUtils.isNotEmpty(expands)) {
            expands.remove(field);
        }
    }

    @JsonIgnore
    public final void removeExpandIf(Predicate<String> fieldPredicate) {
        if (CollectionUtils.isNotEmpty(expands)) {
            // Iterates over a copy of the keys so entries can be removed from the live map
            // mid-loop; system keys are never removed here, though removeExpand can remove them.
            Set<String> fields = Set.copyOf(expands.keySet());
            for (String field : fields) {
                if (!isFieldSystem(field) && fieldPredicate.test(field)) {
                    expands.remove(field);
                }
            }
        }
    }

    private boolean isFieldSystem(@NonNull String field) {
        return field.startsWith(SYSTEM_PREFIX);
    }

    private boolean isFieldInternal(@NonNull String field) {
        return field.startsWith(INTERNAL_PREFIX);
    }

    @JsonIgnore
    public void modify() {
        // Stores the current time in whole seconds since the epoch, not milliseconds.
        modify(Instant.now().getEpochSecond());
    }

    @JsonIgnore
    public void modify(long modified) {
        this.modified = modified;
    }

    /**
     * Adds property to the internal collection of the properties of this document.
     *
     * @param property property to add
     */
    @JsonIgnore
    @NonNull
    public Document addProperty(@Nullable DocumentProperty property) {
        if (property == null) {
            return this;
        }
        if (CollectionUtils.isEmpty(properties)) {
            // An absent or empty set is replaced by a fresh mutable EnumSet holding the property.
            this.properties = EnumSet.of(property);
            return this;
        }
        this.properties.add(property);
        return this;
    }

    /**
     * @return all properties that are assigned to this document.
     */
    @JsonIgnore
    @NonNull
    public Set<DocumentProperty> getProperties() {
        // When properties exist, the live set is returned, so additions through it change the
        // document.
        return properties == null ? Collections.emptySet() : properties;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Document document = (Document) o;
        // Requires the exact same class and compares id and the effective schema only; expands,
        // flags and modified are ignored.
        return Objects.equals(id, document.id) && Objects.equals(getSchema(), document.getSchema());
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, getSchema());
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{id=").append(id);
        builder.append(", schema=").append(getSchema());
        if (modified != 0) {
            builder.append(", modified=").append(modified);
        }
        // Only the publicly visible expands are printed, each appended as ", key=value".
        Map<String, Object> expands = this.getExpands();
        if (CollectionUtils.isNotEmpty(expands)) {
            final String expandAsString = expands.entrySet()
                    .stream()
                    .map(e -> e.getKey() + '=' + e.getValue())
                    .collect(Collectors.joining(", ", ", ", ""));
            builder.append(expandAsString);
        }
        return builder.append('}').toString();
    }
}
