/*
 * Declares a link field of a document: immutable, checked when built and created only through
 * static factories covering direction, cardinality, and a target given either as a document class
 * or as a schema name. Class factories take the schema from DocumentUtils.asSchema; schema-name
 * factories use the base Document class as target. asLink turns a declaration into a mutable Link
 * with no value, which Document.getAllLinks then fills from the document's expands. Equality rests
 * on field name and schema alone.
 */
package sx.microservices.framework.model;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.util.StringUtils;

import java.util.Objects;

import sx.microservices.framework.error.ParameterException;
import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.util.DocumentUtils;

/**
 * Use to add link processing in document service.
 */
public class LinkedField {

    /**
     * These string constants are not referenced by the factories or accessors here.
     */
    public static final String TYPE_INCOMING = "incoming";
    public static final String TYPE_INCOMING_MANY = "incomingMany";
    public static final String TYPE_OUTGOING = "outgoing";
    public static final String TYPE_OUTGOING_MANY = "outgoingMany";
    private final boolean oneToMany;
    private final Link.LinkType type;
    private final String field;
    private final Class<? extends Document> target;
    private final String schema;

    /**
     * Rejects a field without text and a missing target or empty schema with ParameterException,
     * so a class factory throws whenever DocumentUtils.asSchema yields an empty name. The link
     * type itself is not checked.
     */
    private LinkedField(String field, Class<? extends Document> target, String schema, Link.LinkType type, boolean oneToMany) {
        if (!StringUtils.hasText(field)) {
            throw new ParameterException("Field link must have proper name, instead got: {}", field);
        }
        if (target == null || StringUtils.isEmpty(schema)) {
            throw new ParameterException("Field link '{}' doesn't have proper Type or Schema declaration", field);
        }
        this.field = field;
        this.target = target;
        this.schema = schema;
        this.type = type;
        this.oneToMany = oneToMany;
    }

    /**
     * Class-based factory: the schema is derived from the document class, and one-to-many is
     * false.
     */
    public static LinkedField incoming(@NonNull String fieldName, @NonNull Class<? extends Document> document) {
        return new LinkedField(fieldName, document, DocumentUtils.asSchema(document), Link.LinkType.INCOMING, false);
    }

    public static LinkedField outgoing(@NonNull String fieldName, @NonNull Class<? extends Document> document) {
        return new LinkedField(fieldName, document, DocumentUtils.asSchema(document), Link.LinkType.OUTGOING, false);
    }

    /**
     * The Many variants differ from their single counterparts only in passing oneToMany as true.
     */
    public static LinkedField incomingMany(@NonNull String fieldName, @NonNull Class<? extends Document> document) {
        return new LinkedField(fieldName, document, DocumentUtils.asSchema(document), Link.LinkType.INCOMING, true);
    }

    public static LinkedField outgoingMany(@NonNull String fieldName, @NonNull Class<? extends Document> document) {
        return new LinkedField(fieldName, document, DocumentUtils.asSchema(document), Link.LinkType.OUTGOING, true);
    }

    /**
     * Schema-name factories keep Document.class as target, so the schema string is the only thing
     * naming the linked collection.
     */
    public static LinkedField incoming(@NonNull String fieldName, @NonNull String schema) {
        return new LinkedField(fieldName, Document.class, schema, Link.LinkType.INCOMING, false);
    }

    public static LinkedField outgoing(@NonNull String fieldName, @NonNull String schema) {
        return new LinkedField(fieldName, Document.class, schema, Link.LinkType.OUTGOING, false);
    }

    public static LinkedField incomingMany(@NonNull String fieldName, @NonNull String schema) {
        return new LinkedField(fieldName, Document.class, schema, Link.LinkType.INCOMING, true);
    }

    public static LinkedField outgoingMany(@NonNull String fieldName, @NonNull String schema) {
        return new LinkedField(fieldName, Document.class, schema, Link.LinkType.OUTGOING, true);
    }

    /**
     * Returns field name link.
     *
     * @return field name
     */
    public String getField() {
        return field;
    }

    /**
     * Returns document class as target of the {@link #getField()} link.
     *
     * @return document class
     */
    public Class<? extends Document> getTarget() {
        return target;
    }

    /**
     * Returns schema name of the field.
     *
     * @return schema name
     */
    public String getSchema() {
        return StringUtils.isEmpty(schema) ? DocumentUtils.asSchema(target) : schema;
    }

    /**
     * The returned link has no value; Document.getAllLinks sets it from the expand with the same
     * field name.
     */
    public Link asLink() {
        return new Link()
                .setField(field)
                .setType(target)
                .setSchema(getSchema())
                .setLinkType(type)
                .setOneToMany(oneToMany);
    }

    public Link.LinkType getType() {
        return type;
    }

    public boolean isOneToMany() {
        return oneToMany;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LinkedField that = (LinkedField) o;
        // Direction, cardinality and target are ignored, so incoming("f", "s") equals
        // outgoing("f", "s"), and a distinct() over declarations keeps whichever comes first.
        return Objects.equals(field, that.field) && Objects.equals(getSchema(), that.getSchema());
    }

    @Override
    public int hashCode() {
        return Objects.hash(field, getSchema());
    }

    @Override
    public String toString() {
        return "[field=" + field + ", schema=" + getSchema() + "]";
    }
}
