/*
 * Describes one link of a document: its direction, target document class, schema name, whether it
 * is one-to-many, and a raw value that may be an id string, a collection, a map or a Document. The
 * readers turn that raw value into ids: getId takes the first id, getIds gathers every id from a
 * string or collection, and flatten splits a multi-valued link into one link per id, copying the
 * other settings onto each. Setters return this so links are built by chaining, as
 * LinkedField.asLink and flatten do. Equality and hashing use only field, value and type.
 */
package sx.microservices.framework.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;
import io.micronaut.core.util.CollectionUtils;
import io.micronaut.core.util.StringUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.util.DocumentUtils;

@SuppressWarnings({"unchecked", "SwitchStatementWithoutDefaultBranch", "rawtypes"})
public class Link {

    // Each constant carries the AQL traversal keyword for its direction, returned by
    // getAqlDirection.
    public enum LinkType {

        /**
         * Incoming link (pointing to document)
         */
        INCOMING("INBOUND"),

        /**
         * Outgoing link (pointing out of document)
         */
        OUTGOING("OUTBOUND");

        private final String aqlDirection;

        LinkType(String aqlDirection) {
            this.aqlDirection = aqlDirection;
        }

        public String getAqlDirection() {
            return aqlDirection;
        }
    }

    // Copied into every link produced by flatten, but left out of equals and hashCode.
    private boolean oneToMany = false;
    private LinkType linkType;
    private String field;
    private Object value;
    private Class<? extends Document> type;
    // May stay empty; getSchema then derives the name from type.
    private String schema;

    @JsonIgnore
    public String getField() {
        return field;
    }

    public Link setField(String field) {
        this.field = field;
        return this;
    }

    @JsonIgnore
    public boolean isOneToMany() {
        return oneToMany;
    }

    public Link setOneToMany(boolean oneToMany) {
        this.oneToMany = oneToMany;
        return this;
    }

    @JsonIgnore
    public LinkType getLinkType() {
        return linkType;
    }

    public Link setLinkType(LinkType linkType) {
        this.linkType = linkType;
        return this;
    }

    public Link setSchema(String schema) {
        this.schema = schema;
        return this;
    }

    @JsonIgnore
    public boolean isIncoming() {
        return LinkType.INCOMING.equals(getLinkType());
    }

    @JsonIgnore
    public boolean isOutgoing() {
        // Plain negation of isIncoming, so a link whose linkType was never set counts as outgoing.
        return !isIncoming();
    }

    /**
     * Returns first id from {@code value} if not null.
     *
     * @return first id from {@code value} if not null, otherwise null.
     */
    @JsonIgnore
    public String getId() {
        return getId(value);
    }

    // Resolves an id by value kind: a String is returned as is, a non-empty collection recurses
    // into its first element by iteration order, a non-empty map yields its "id" entry only if
    // that is a String, a Document yields its own id, and anything else, including null or an
    // empty collection, gives null. Example: a value of List.of(Map.of("id", "a"), "b") resolves
    // to "a".
    @JsonIgnore
    private String getId(Object value) {
        if (value instanceof String) {
            return (String) value;
        }
        if (value instanceof Collection && CollectionUtils.isNotEmpty((Collection<?>) value)) {
            return getId(((Collection<?>) value).iterator().next());
        }
        if (value instanceof Map && CollectionUtils.isNotEmpty((Map<?, ?>) value)) {
            Object mapValue = ((Map<?, ?>) value).get(Document.ID_FIELD);
            if (mapValue instanceof String) {
                return (String) mapValue;
            }
            return null;
        }
        if (value instanceof Document) {
            return ((Document) value).getId();
        }
        return null;
    }

    @NonNull
    @JsonIgnore
    public Collection<String> getIds() {
        // A single String is wrapped as a one-element list even when it is empty. A Map or
        // Document value gives an empty set here, although getId can resolve one.
        if (value instanceof String) {
            return List.of((String) value);
        }
        if (value instanceof Collection) {
            // Each element goes through getId, null or empty results are dropped and the rest go
            // into a set, so duplicates collapse and order is lost: ["a", "a", Map.of("x", 1)]
            // gives {"a"}.
            return ((Collection<?>) value).stream().map(this::getId).filter(StringUtils::isNotEmpty).collect(Collectors.toSet());
        }
        return Collections.emptySet();
    }

    /**
     * Convert 'Collection' value of current link {@link Link} to list of links with only one object {@link Link}.
     *
     * @return List of {@link Link} objects.
     */
    @NonNull
    @JsonIgnore
    public List<Link> flatten() {
        // With one or more ids, each becomes a new link whose value is the bare id string, so
        // Document or map elements are reduced to their ids.
        Collection<String> ids = getIds();
        if (!ids.isEmpty()) {
            return ids.stream()
                    .map(id -> new Link().setOneToMany(oneToMany).setType(type).setLinkType(linkType).setField(field).setSchema(schema)
                            .setValue(id))
                    .collect(Collectors.toList());
        }
        // With no ids (null, Map or Document value, or an empty collection) the list holds this
        // same instance, not a copy.
        return List.of(this);
    }

    /**
     * Возвращает сырое значение. Даже если внутри null.
     *
     * @return значение
     */
    @Nullable
    @JsonIgnore
    public Object getValue() {
        return value;
    }

    public Link setValue(Object value) {
        this.value = value;
        return this;
    }

    @JsonIgnore
    public boolean haveValueMany() {
        // True only for a collection of two or more elements; a single-element collection gives
        // false.
        return value instanceof Collection && ((Collection<?>) value).size() > 1;
    }

    @JsonIgnore
    public boolean haveValue() {
        // A String must be non-empty, and collections and maps must hold entries; a Document
        // always counts, while null and every other type count as no value.
        if (value instanceof String) {
            return StringUtils.isNotEmpty((CharSequence) value);
        }
        if (value instanceof Collection) {
            return CollectionUtils.isNotEmpty(((Collection<?>) value));
        }
        if (value instanceof Map) {
            return CollectionUtils.isNotEmpty((Map<?, ?>) value);
        }
        return value instanceof Document;
    }

    @JsonIgnore
    public Class<? extends Document> getType() {
        return type;
    }

    /**
     * Returns schema name of the document/field. Can be null.
     *
     * @return schema name
     */
    @JsonIgnore
    public String getSchema() {
        // An explicitly set non-empty schema wins; otherwise the name comes from
        // DocumentUtils.asSchema on the target class.
        return StringUtils.isEmpty(schema) ? DocumentUtils.asSchema(type) : schema;
    }

    public <T extends Document> Link setType(Class<T> type) {
        this.type = type;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Link)) {
            return false;
        }
        Link link = (Link) o;
        // Direction, schema and oneToMany are ignored, so an incoming and an outgoing link with
        // the same field, value and type are equal.
        return Objects.equals(field, link.field) && Objects.equals(value, link.value) && Objects.equals(type, link.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(field, value, type);
    }

    @Override
    public String toString() {
        // Uses getSchema, so the derived schema appears when none was set.
        return "[field=" + field + ", schema=" + getSchema() + "]";
    }
}
