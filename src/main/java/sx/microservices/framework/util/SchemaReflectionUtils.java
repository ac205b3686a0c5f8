/*
 * Generates Avro schema JSON text for Document subclasses by reflecting over their fields,
 * annotations and declared links. getSchemaForDocument builds the record header through
 * getSchemaPart, turns each eligible field into a field entry through javaFieldToSchemaField, and
 * appends link fields read from a fresh instance of the document. Field conversion first
 * classifies the Java class with javaTypeToAvroType, then recurses through getSchemaRecordForType
 * for nested classes, which calls javaFieldToSchemaField again. One mutable set of class names is
 * threaded through a whole schema build, so each nested record or enum is defined once and later
 * uses are written as name references.
 */
package sx.microservices.framework.util;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.util.StringUtils;
import io.swagger.v3.oas.annotations.media.Schema;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.avro.reflect.AvroIgnore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sx.microservices.framework.error.ParameterException;
import sx.microservices.framework.model.Link;
import sx.microservices.framework.model.LinkedField;
import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.service.schema.annotation.SchemaOptions;

public class SchemaReflectionUtils {

    private static final Logger logger = LoggerFactory.getLogger(SchemaReflectionUtils.class);

    /**
     * Header property set to "true" on the top-level schema; getSchemaRecordForType also writes
     * the same key literally into each nested record, and SchemaUtils.isSynthetic reads it back.
     */
    public static final String FIELD_SYNTHETIC = "_synthetic";
    /**
     * Header property holding the fully qualified Java class name of the document, e.g.
     * "_javaClass":"com.example.Order".
     */
    public static final String FIELD_JAVA_CLASS = "_javaClass";
    /**
     * Avro name rule applied to both Java fields and linked field names: a letter or underscore
     * first, then letters, digits or underscores, so names such as "$jacocoData" or "my-field" are
     * skipped.
     */
    public static final Pattern AVRO_FIELD_NAME_PATTERN = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    private SchemaReflectionUtils() {
        //only utils
    }

    /**
     * Constructs avro schema for document using java field type
     *
     * @param document   document naming
     * @param schemaName avro schema name
     * @return valid avro schema string
     */
    @Deprecated()
    public static String getSchemaForDocument(Class<? extends Document> document, String schemaName, String collectionName) {
        // The collection name argument is ignored; the collection comes from @SchemaOptions or is
        // derived from the schema name in getSchemaPart.
        return getSchemaForDocument(document, schemaName);
    }

    /**
     * Constructs avro schema for document using java field type
     *
     * @param document   document naming
     * @param schemaName avro schema name
     * @return valid avro schema string
     */
    public static String getSchemaForDocument(Class<? extends Document> document, final String schemaName) {
        if (StringUtils.isEmpty(schemaName)) {
            throw new ParameterException("Schema name is empty!");
        }
        // Only the exact Document class is rejected; any subclass, however deep, is accepted.
        if (document.equals(Document.class)) {
            throw new ParameterException("Class parameter is base Document class, please provide Document sub class");
        }
        // These names are dropped only at the top level; nested records are scanned with an empty
        // ignore set, so a nested class may still contribute fields with these names.
        Set<String> systemFields = Set.of("hidden", "expands", "properties");
        // Shared by every nested conversion of this one schema and created empty per call, so each
        // nested class is defined inline exactly once within the output.
        Set<String> recordTypeConvertedFields = new HashSet<>();
        // The map steps are lazy, so fields are converted only when the two streams are joined
        // below, after getSchemaPart has run; getDocumentLinks itself runs as soon as its stream
        // is created. Value fields come before link fields, and fields that cannot be converted
        // arrive as null and are dropped.
        Stream<String> valueFields = getFieldsFromType(document, systemFields).stream()
                .map(f -> javaFieldToSchemaField(document, f, recordTypeConvertedFields))
                .filter(Objects::nonNull);
        Stream<String> linkFields = getDocumentLinks(document).stream()
                .map(SchemaReflectionUtils::convertToLinkSchemaField)
                .filter(Objects::nonNull);
        String schemaPart = getSchemaPart(document, schemaName);
        String fieldsPart = Stream.concat(valueFields, linkFields).collect(Collectors.joining(","));
        // Example: header "type":"record","name":"Order",... with two converted fields gives
        // {"type":"record",...,"fields":[{...},{...}]}; with no fields the list is simply [].
        return String.format("{%s,\"fields\":[%s]}", schemaPart, fieldsPart);
    }

    /**
     * Builds the comma-separated header properties without the surrounding braces so the caller
     * can append the fields array. The order is fixed: type, name, collection, doc, synthetic
     * flag, parent, Java class; doc and parent may be empty strings and are filtered out so no
     * doubled commas appear. For com.example.Order named "Order" with no annotations the result is
     * "type":"record","name":"Order","collection":<asCollection("Order")>,"_synthetic":"true","_javaClass":"com.example.Order".
     */
    public static String getSchemaPart(Class<? extends Document> document, String schemaName) {
        String typePart = "\"type\":\"record\"";
        String namePart = String.format("\"name\":\"%s\"", schemaName);
        String syntheticPart = String.format("\"%s\":\"true\"", FIELD_SYNTHETIC);
        String javaClassPart = String.format("\"%s\":\"%s\"", FIELD_JAVA_CLASS, document.getName());
        // An @SchemaOptions collection with text wins; a missing annotation or a blank value falls
        // back to DocumentUtils.asCollection of the schema name, so a collection entry is always
        // present.
        String collectionPart = getDocumentCollection(document)
                .map(c -> String.format("\"%s\":\"%s\"", "collection", c))
                .orElseGet(() -> String.format("\"%s\":\"%s\"", "collection", DocumentUtils.asCollection(schemaName)));
        // Written by simple class name only, e.g. "parent":"BaseOrder" for a subclass of
        // BaseOrder; direct Document subclasses get no parent entry.
        String parentPart = getSchemaParent(document)
                .map(parent -> String.format("\"%s\":\"%s\"", "parent", parent.getSimpleName()))
                .orElse("");
        String docPart = getSchemaDocumentation(document)
                .map(doc -> String.format("\"doc\":\"%s\"", doc))
                .orElse("");
        return Stream.of(typePart, namePart, collectionPart, docPart, syntheticPart, parentPart, javaClassPart)
                .filter(StringUtils::isNotEmpty)
                .collect(Collectors.joining(","));
    }

    /**
     * Returns documentation for specific document class
     */
    public static Optional<String> getSchemaDocumentation(Class<? extends Document> document) {
        // A description that is empty or only whitespace counts as absent, so no doc property is
        // emitted.
        return document.isAnnotationPresent(Schema.class) ?
                Optional.of(document.getAnnotation(Schema.class).description()).filter(StringUtils::hasText) :
                Optional.empty();
    }

    /**
     * Returns the immediate superclass only, not the whole chain: Invoice extends BaseOrder
     * extends Document yields BaseOrder, while BaseOrder itself yields empty.
     */
    public static Optional<Class<?>> getSchemaParent(Class<? extends Document> document) {
        if (!isSchemaDocument(document)) {
            return Optional.empty();
        }
        Class<?> superclass = document.getSuperclass();
        if (Document.class.equals(superclass)) {
            return Optional.empty();
        }
        return Optional.of(superclass);
    }

    public static Optional<String> getDocumentCollection(Class<? extends Document> document) {
        return document.isAnnotationPresent(SchemaOptions.class) ?
                Optional.of(document.getAnnotation(SchemaOptions.class).collection()).filter(StringUtils::hasText) :
                Optional.empty();
    }

    /**
     * Checks whatever class is schema based entity using inheritance
     */
    public static boolean isSchemaDocument(Class<?> type) {
        // Walks the superclass chain one step per call: true as soon as Document is reached, false
        // when the walk reaches Object without meeting it.
        if (Document.class.equals(type)) {
            return true;
        }
        if (Object.class.equals(type)) {
            return false;
        }
        return isSchemaDocument(type.getSuperclass());
    }

    /**
     * Returns all valid avro fields from java class recursively
     *
     * @param type         class to scan for fields
     * @param ignoreFields fields to ignore
     * @return fields with names matching {@link #AVRO_FIELD_NAME_PATTERN}
     */
    public static List<Field> getFieldsFromType(Class<?> type, Set<String> ignoreFields) {
        // Reached when the walk passes above a class that has no superclass, such as an interface,
        // giving an empty base for the concatenation.
        if (type == null) {
            return Collections.emptyList();
        }
        Field[] fields = type.getDeclaredFields();
        // Object ends the recursion; its declared fields are returned unfiltered here but pass
        // through the filters of the subclass level that concatenates them.
        if (Object.class.equals(type)) {
            return Arrays.asList(fields);
        } else {
            // Recursing first places inherited fields ahead of the class's own fields, and the
            // filters below run again at every level over the inherited list too.
            List<Field> fieldsFromType = getFieldsFromType(type.getSuperclass(), ignoreFields);
            return Stream.concat(fieldsFromType.stream(), Arrays.stream(fields))
                    .sequential()
                    .filter(f -> !ignoreFields.contains(f.getName()))
                    .filter(f -> AVRO_FIELD_NAME_PATTERN.matcher(f.getName()).matches())
                    .filter(f -> !Modifier.isStatic(f.getModifiers()) &&
                            !Modifier.isVolatile(f.getModifiers()) &&
                            !Modifier.isNative(f.getModifiers()) &&
                            !Modifier.isFinal(f.getModifiers()))
                    .filter(f -> !f.isAnnotationPresent(AvroIgnore.class))
                    .collect(Collectors.toList());
        }
    }

    /**
     * Converts Java Field {@link Field} to AVRO schema string for specific field.
     * Can be used as lamdas in Streams API
     *
     * @param document              class to construct field
     * @param field                 direct field for conversion
     * @param recordTypeFieldsCache nested types recursion cache
     * @return generated field schema
     * @see {@link Stream}
     */
    public static String javaFieldToSchemaField(Class<? extends Document> document,
                                                Field field,
                                                Set<String> recordTypeFieldsCache) {

        // javaTypeToAvroType returns a value on every branch; a null coming out of the switch
        // means the field is left out, and callers filter those nulls.
        return javaTypeToAvroType(field.getType())
                .map(type -> {
                    switch (type) {
                        case RECORD:
                            return convertToSchemaRecordField(document, field, recordTypeFieldsCache);
                        case ENUM:
                            // we already checked that its enum here
                            List<String> enumValues = Arrays.stream(field.getType().getEnumConstants())
                                    .map(Object::toString)
                                    .collect(Collectors.toList());
                            return convertToSchemaEnumField(document, field, enumValues, recordTypeFieldsCache);
                        case ARRAY:
                            // byte[] never reaches this branch because javaTypeToAvroType maps it
                            // to BYTES before testing for arrays.
                            if (field.getType().isArray()) {
                                return null; // raw java arrays are not supported
                            }
                            Type[] arrayArguments = ((ParameterizedType) field.getGenericType()).getActualTypeArguments();
                            // Exactly one type argument that is a plain class is required;
                            // wildcards, type variables or nested generics such as
                            // List<List<String>> yield empty and the field is omitted.
                            Optional<org.apache.avro.Schema.Type> arrayArgType = arrayArguments.length == 1 && arrayArguments[0] instanceof Class ?
                                    javaTypeToAvroType((Class<?>) arrayArguments[0]) :
                                    Optional.empty();
                            return arrayArgType.map(valueType -> {
                                if (valueType == org.apache.avro.Schema.Type.RECORD) {
                                    // Item classes are converted as nested records named after the
                                    // document, and the shared cache turns a repeated item class
                                    // into a name reference.
                                    String record = getSchemaRecordForType(document, (Class<?>) arrayArguments[0], recordTypeFieldsCache);
                                    return StringUtils.isEmpty(record) ?
                                            null :
                                            convertToSchemaArrayField(document, field, record);
                                }
                                // Non-record items are written as the quoted Avro type name:
                                // List<Long> gives "long" and the entry {"type":"array",
                                // "items":"long"}.
                                String valueTypeStr = "\"" + valueType.getName() + "\"";
                                return convertToSchemaArrayField(document, field, valueTypeStr);
                            }).orElse(null);
                        case MAP:
                            Type[] mapArguments = ((ParameterizedType) field.getGenericType()).getActualTypeArguments();
                            // Only the value argument at index 1 is inspected; the key type is not
                            // used because Avro map keys are always strings.
                            Optional<org.apache.avro.Schema.Type> mapArgType = mapArguments.length == 2 && mapArguments[1] instanceof Class ?
                                    javaTypeToAvroType((Class<?>) mapArguments[1]) :
                                    Optional.empty();
                            return mapArgType.map(valueType -> {
                                if (valueType == org.apache.avro.Schema.Type.RECORD) {
                                    String record = getSchemaRecordForType(document, (Class<?>) mapArguments[1], recordTypeFieldsCache);
                                    return StringUtils.isEmpty(record) ?
                                            null :
                                            convertToSchemaMapField(field, record);
                                }
                                String valueTypeStr = "\"" + valueType.getName() + "\"";
                                // Example: Map<String, Double> gives "double" as the map values
                                // type.
                                return convertToSchemaMapField(field, valueTypeStr);
                            }).orElse(null);
                        default:
                            // Covers the primitive, string-like and NULL kinds; NULL comes only
                            // from fields declared as Object.
                            return convertToSchemaSimpleField(document, field, type);
                    }
                })
                .orElse(null);
    }

    /**
     * Converts java Class types {@link Class} to parent avro Schema
     * <br>
     * <br>
     * Java types conversion:
     * <br>
     * -> RECORD for any sub {@link Object} and etc types
     * <br>
     * -> ARRAY for any type instance of {@link Collection} or java array
     * <br>
     * -> MAP for any type instance of {@link java.util.Map}
     * <br>
     * -> ENUM for any type instance of {@link Enum}
     * <br>
     * -> NULL for any type Object
     * <br>
     * -> BYTES for any type byte[]
     * <br>
     * -> BOOLEAN for any type boolean
     * <br>
     * -> DOUBLE for any type double
     * <br>
     * -> FLOAT for any type float
     * <br>
     * -> LONG for any type long
     * <br>
     * -> INT for any type int or short
     * <br>
     * -> STRING for String, UUID, Timestamp, LocalDateTime, LocalDate, Date, java.sql.Date and LocalTime
     *
     * @param type type to resolve
     * @return resolved AVRO schema type
     * @see {@link Type}
     */
    public static Optional<org.apache.avro.Schema.Type> javaTypeToAvroType(Class<?> type) {
        // Branch order matters: byte[] is tested before the array branch so it maps to BYTES, and
        // Object is tested before the fallback so it maps to NULL. Any class not listed, such as
        // Character, Byte, BigDecimal or Instant, falls through to RECORD and is then scanned for
        // its own fields.
        if (Integer.class.equals(type) || type.equals(int.class) ||
                Short.class.equals(type) || type.equals(short.class)) {
            return Optional.of(org.apache.avro.Schema.Type.INT);
        } else if (Long.class.equals(type) || type.equals(long.class)) {
            return Optional.of(org.apache.avro.Schema.Type.LONG);
        } else if (Float.class.equals(type) || type.equals(float.class)) {
            return Optional.of(org.apache.avro.Schema.Type.FLOAT);
        } else if (Double.class.equals(type) || type.equals(double.class)) {
            return Optional.of(org.apache.avro.Schema.Type.DOUBLE);
        } else if (Boolean.class.equals(type) || type.equals(boolean.class)) {
            return Optional.of(org.apache.avro.Schema.Type.BOOLEAN);
        } else if (byte[].class.equals(type)) {
            return Optional.of(org.apache.avro.Schema.Type.BYTES);
        } else if (String.class.equals(type) ||
                UUID.class.equals(type) ||
                Timestamp.class.equals(type) ||
                LocalDateTime.class.equals(type) ||
                LocalDate.class.equals(type) ||
                Date.class.equals(type) ||
                java.sql.Date.class.equals(type) ||
                LocalTime.class.isAssignableFrom(type)) {
            return Optional.of(org.apache.avro.Schema.Type.STRING);
        } else if (Object.class.equals(type)) {
            return Optional.of(org.apache.avro.Schema.Type.NULL);
        } else if (Collection.class.isAssignableFrom(type) ||
                type.isArray()) {
            return Optional.of(org.apache.avro.Schema.Type.ARRAY);
        } else if (Map.class.isAssignableFrom(type)) {
            return Optional.of(org.apache.avro.Schema.Type.MAP);
        } else if (Enum.class.isAssignableFrom(type)) {
            return Optional.of(org.apache.avro.Schema.Type.ENUM);
        } else {
            return Optional.of(org.apache.avro.Schema.Type.RECORD);
        }
    }

    /**
     * Returns generated Avro schema string for Map type field
     */
    public static String convertToSchemaMapField(Field field, String valueType) {
        // Throws rather than emitting a values entry with no type when no value type is supplied.
        if (StringUtils.isEmpty(valueType)) {
            throw new ParameterException("Field value type is empty!");
        }
        String docPart = getDocumentationPart(field);
        String schema;
        // Map nullability is decided only by Micronaut @NonNull on the field itself; javax
        // @NotNull and annotated accessors, which isFieldNotNull consults for other kinds, are not
        // checked here.
        if (field.isAnnotationPresent(NonNull.class)) {
            schema = "{\"name\":\"" + field.getName() + "\",\"type\":{\"type\":\"map\", \"values\":" + valueType + "}" + docPart + "}";
        } else {
            // A nullable map becomes a union with null first, e.g. {"name":"tags","type":["null",
            // {"type":"map", "values":"string"}]}.
            schema = "{\"name\":\"" + field.getName() + "\",\"type\":[\"null\", {\"type\":\"map\", \"values\":" + valueType + "}]" + docPart + "}";
        }
        return schema;
    }

    /**
     * Returns generated Avro schema string for Array type field
     */
    public static String convertToSchemaArrayField(Class<? extends Document> document, Field field, String valueType) {
        if (StringUtils.isEmpty(valueType)) {
            throw new ParameterException("Field value type is empty!");
        }
        String docPart = getDocumentationPart(field);
        String schema;
        // Example for a not-null List<String> named ids: {"name":"ids","type":{"type":"array",
        // "items":"string"}}; otherwise the array is wrapped in a union with null.
        if (isFieldNotNull(document, field)) {
            schema = "{\"name\":\"" + field.getName() + "\",\"type\":{\"type\":\"array\", \"items\":" + valueType + "}" + docPart + "}";
        } else {
            schema = "{\"name\":\"" + field.getName() + "\",\"type\":[\"null\", {\"type\":\"array\", \"items\":" + valueType + "}]" + docPart + "}";
        }
        return schema;
    }

    /**
     * Returns generated Avro schema string for nested record type field
     */
    public static String convertToSchemaRecordField(Class<? extends Document> document, Field field, Set<String> recordTypeFieldsCache) {
        String docPart = getDocumentationPart(field);
        String schema;
        // Called before the nullability check and updates the shared cache, so the first field of
        // a given class carries the full definition and later ones only its name.
        String record = getSchemaRecordForType(document, field.getType(), recordTypeFieldsCache);
        if (isFieldNotNull(document, field)) {
            schema = "{\"name\":\"" + field.getName() + "\",\"type\":" + record + docPart + "}";
        } else {
            // The record text, whether an inline definition or a quoted name reference, becomes
            // the second union member after null.
            schema = "{\"name\":\"" + field.getName() + "\",\"type\":[\"null\"," + record + "]" + docPart + "}";
        }
        return schema;
    }

    /**
     * Returns nested record schema for specific java type
     * Format:
     * {
     * "type":"record",
     * "name": "cls-name",
     * "fields": [{"name": "", "type": ""}]
     * }
     *
     * @param document class name to construct specific avro record
     * @param type     java type to convert to avro
     * @return avro record
     */
    public static String getSchemaRecordForType(Class<? extends Document> document, Class<?> type, Set<String> recordTypeFieldsCache) {
        // The name joins the document's simple name with the nested class's simple name, so
        // Address inside Order becomes "OrderAddress", while the cache is keyed by the fully
        // qualified class name.
        String typeName = document.getSimpleName() + type.getSimpleName();
        if (recordTypeFieldsCache.contains(type.getName())) {
            return "\"" + typeName + "\"";
        } else {
            // Registering before scanning the fields is what stops self-referencing types: class
            // Node { Node next; } in document Tree gives
            // {"type":"record","name":"TreeNode",...,"fields":[{"name":"next","type":["null","TreeNode"]}]}
            // instead of recursing forever.
            recordTypeFieldsCache.add(type.getName());
        }
        // Nested classes use an empty ignore set, and their fields are converted with the
        // top-level document, so names and accessor checks are taken from that document.
        return getFieldsFromType(type, Collections.emptySet())
                .stream()
                .map(f -> javaFieldToSchemaField(document, f, recordTypeFieldsCache))
                .filter(Objects::nonNull)
                .collect(Collectors.joining(",",
                        "{\"type\":\"record\",\"name\":\"" + typeName + "\",\"_synthetic\":\"true\",\"fields\":[", "]}"));
    }

    public static String convertToSchemaEnumField(Class<? extends Document> document,
                                                  Field field,
                                                  Collection<String> enumValues,
                                                  Set<String> recordTypeFieldsCache) {
        String docPart = getDocumentationPart(field);
        String schema;
        // Shares the record cache, so an enum used by several fields is defined once and
        // referenced by name afterwards.
        String avroEnum = getSchemaEnumForType(document, field.getType(), enumValues, recordTypeFieldsCache);
        if (isFieldNotNull(document, field)) {
            schema = "{\"name\":\"" + field.getName() + "\",\"type\": " + avroEnum + docPart + "}";
        } else {
            schema = "{\"name\":\"" + field.getName() + "\",\"type\":[\"null\"," + avroEnum + "]" + docPart + "}";
        }
        return schema;
    }

    private static String getSchemaEnumForType(Class<? extends Document> document,
                                               Class<?> type,
                                               Collection<String> enumValues,
                                               Set<String> recordTypeFieldsCache) {
        // Same naming as records: enum Status in document Order is named "OrderStatus".
        String enumName = document.getSimpleName() + type.getSimpleName();
        if (recordTypeFieldsCache.contains(type.getName())) {
            return "\"" + enumName + "\"";
        } else {
            recordTypeFieldsCache.add(type.getName());
        }
        // The delimiter, prefix and suffix together supply the quotes around each symbol:
        // constants NEW and DONE give ["NEW","DONE"].
        String symbols = enumValues.stream()
                .collect(Collectors.joining("\",\"", "[\"", "\"]"));
        return "{\"type\":\"enum\",\"name\":\"" + enumName + "\",\"symbols\":" + symbols + "}";
    }

    /**
     * Returns generated Avro schema string for primitive type field
     */
    public static String convertToSchemaSimpleField(Class<? extends Document> document, Field field, org.apache.avro.Schema.Type type) {
        String docPart = getDocumentationPart(field);
        String schema;
        // A NULL type is never wrapped, since a union of null with null would repeat a type; other
        // kinds become ["null","<type>"] unless the field is not-null.
        if (isFieldNotNull(document, field) || type == org.apache.avro.Schema.Type.NULL) {
            schema = "{\"name\":\"" + field.getName() + "\",\"type\":\"" + type.getName() + "\"" + docPart + "}";
        } else {
            // Example: an unannotated Integer or int field count gives
            // {"name":"count","type":["null","int"]}, since primitives are not treated as not-null
            // by themselves.
            schema = "{\"name\":\"" + field.getName() + "\",\"type\":[\"null\",\"" + type.getName() + "\"]" + docPart + "}";
        }
        return schema;
    }

    private static boolean isFieldNotNull(Class<? extends Document> document, Field field) {
        if (field.isAnnotationPresent(NonNull.class) ||
                field.isAnnotationPresent(javax.validation.constraints.NotNull.class)) {
            return true;
        } else {
            // Only the first letter is capitalised, so field "status" gives getStatus and
            // setStatus; boolean isX getters are not matched. getDeclaredMethods sees only methods
            // declared on the document class itself, not inherited accessors.
            String getterName = "get" + field.getName().substring(0, 1).toUpperCase() + field.getName().substring(1);
            String setterName = "set" + field.getName().substring(0, 1).toUpperCase() + field.getName().substring(1);
            return Arrays.stream(document.getDeclaredMethods())
                    .filter(m -> m.getName().equals(getterName) || m.getName().equals(setterName))
                    .anyMatch(m -> m.isAnnotationPresent(javax.validation.constraints.NotNull.class) ||
                            m.isAnnotationPresent(NonNull.class));
        }
    }

    public static String getDocumentationPart(Field field) {
        // The leading comma lets callers append the result straight after the type entry; with no
        // description the empty string adds nothing.
        return getFieldDocumentation(field)
                .map(d -> ",\"doc\":\"" + d + "\"")
                .orElse("");
    }

    public static Optional<String> getFieldDocumentation(Field field) {
        return field.isAnnotationPresent(Schema.class) ?
                Optional.of(field.getAnnotation(Schema.class).description()).filter(StringUtils::hasText) :
                Optional.empty();
    }

    public static String convertToLinkSchemaField(LinkedField field) {
        // A malformed name is logged and null is returned, which getSchemaForDocument filters out,
        // so the schema is still produced.
        if (!AVRO_FIELD_NAME_PATTERN.matcher(field.getField()).matches()) {
            logger.warn(
                    "Linked field '{}' for Schema '{}' has malformed name for AVRO field name and won't be added to schema, please use name with pattern: {}",
                    field.getField(), field.getSchema(),
                    AVRO_FIELD_NAME_PATTERN
            );
            return null;
        }
        String linkType = getLinkSchemaType(field);
        String documentation = getLinkDocumentation(field);
        String schema;
        // Link fields are always nullable and hold strings: one-to-many links become a nullable
        // array of strings, others a nullable string, and the extra link property records
        // direction and target schema.
        if (field.isOneToMany()) {
            schema = "{\"name\":\"" + field.getField() + "\",\"type\":[\"null\",{\"type\":\"array\",\"items\":\"string\"}],\"doc\":\"" + documentation + "\",\"link\":{\"type\":\"" + linkType + "\",\"schema\":\"" + field.getSchema() + "\"}}";
        } else {
            // Example: an outgoing one-to-one link named customer to schema Customer gives
            // {"name":"customer","type":["null","string"],"doc":"Field is Link (Outgoing 1->1) to
            // schema: Customer","link":{"type":"outgoing","schema":"Customer"}}.
            schema = "{\"name\":\"" + field.getField() + "\",\"type\":[\"null\",\"string\"],\"doc\":\"" + documentation + "\",\"link\":{\"type\":\"" + linkType + "\",\"schema\":\"" + field.getSchema() + "\"}}";
        }
        return schema;
    }

    public static String getLinkDocumentation(LinkedField field) {
        String documentation;
        if (field.isOneToMany()) {
            // Any type other than INCOMING, including null, is described as outgoing.
            if (field.getType() == Link.LinkType.INCOMING) {
                documentation = "Field is Link (Incoming 1<-N) to schema: " + field.getSchema();
            } else {
                documentation = "Field is Link (Outgoing 1->N) to schema: " + field.getSchema();
            }
        } else {
            if (field.getType() == Link.LinkType.INCOMING) {
                documentation = "Field is Link (Incoming 1<-1) to schema: " + field.getSchema();
            } else {
                documentation = "Field is Link (Outgoing 1->1) to schema: " + field.getSchema();
            }
        }
        return documentation;
    }

    public static String getLinkSchemaType(LinkedField field) {
        String linkType;
        if (field.isOneToMany()) {
            // Four values from two flags: incoming or outgoing, with a Many suffix for
            // one-to-many; as in getLinkDocumentation, anything but INCOMING counts as outgoing.
            if (field.getType() == Link.LinkType.INCOMING) {
                linkType = "incomingMany";
            } else {
                linkType = "outgoingMany";
            }
        } else {
            if (field.getType() == Link.LinkType.INCOMING) {
                linkType = "incoming";
            } else {
                linkType = "outgoing";
            }
        }
        return linkType;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Document> Collection<LinkedField> getDocumentLinks(Class<T> type) {
        try {
            // The declared no-argument constructor is used. If there is none, or anything else
            // here throws, the catch below yields no links and the schema is still built without
            // link fields.
            Constructor<?> constructor = type.getDeclaredConstructor();
            // Allows private no-argument constructors; an instance is needed because
            // getLinkedFields is invoked on the document object.
            constructor.setAccessible(true);
            T document = (T) constructor.newInstance();
            // Looked up by name through the class and its superclasses, so an inherited
            // getLinkedFields is found too.
            Method method = scanForMethod(type, "getLinkedFields");
            if (method == null) {
                return Collections.emptyList();
            }
            method.setAccessible(true);
            Object invoked = method.invoke(document);
            // A null return from getLinkedFields is treated as no links.
            return invoked != null ? (Collection<LinkedField>) invoked : Collections.emptyList();
        } catch (Exception e) {
            logger.warn("Could not read linked fields of document '{}', schema is built without link fields", type.getName(), e);
            return Collections.emptyList();
        }
    }

    /**
     * Returns the first declared method with that name whatever its parameters, searching the
     * class before its superclasses and stopping at Object, where null means not found.
     */
    private static Method scanForMethod(Class<?> type, String methodName) {
        if (type.equals(Object.class)) {
            return null;
        }
        return Arrays.stream(type.getDeclaredMethods())
                .filter(m -> m.getName().equals(methodName))
                .findFirst()
                .orElseGet(() -> scanForMethod(type.getSuperclass(), methodName));
    }

}
