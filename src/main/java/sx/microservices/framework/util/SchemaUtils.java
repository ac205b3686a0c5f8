package sx.microservices.framework.util;

import io.micronaut.core.util.StringUtils;

import java.util.Optional;

import org.apache.avro.Schema.Type;

public final class SchemaUtils {

    public static boolean isSynthetic(org.apache.avro.Schema schema) {
        // SchemaReflectionUtils writes this property as the string "true", so a string comparison
        // is used, and a missing property reads as not synthetic.
        return "true".equals(schema.getProp(SchemaReflectionUtils.FIELD_SYNTHETIC));
    }

    public static String getCollection(org.apache.avro.Schema schema) {
        String collectionProp = schema.getProp("collection");
        // Same fallback as when the schema was generated: without a collection property, the
        // schema name is turned into a collection.
        return StringUtils.isEmpty(collectionProp) ? DocumentUtils.asCollection(schema.getName()) : collectionProp;
    }

    /**
     * Tells whatever this field is primitive field or another schema
     *
     * @param field avro field
     * @return true if field is simple java type, false -> otherwise
     * @see Type#RECORD
     * @see Type#MAP
     * @see Type#ARRAY
     */
    public static boolean isFieldSimple(org.apache.avro.Schema.Field field) {
        boolean isUnionSimple = field.schema().isUnion()
                && field.schema()
                .getTypes()
                .stream()
                .noneMatch(s -> org.apache.avro.Schema.Type.RECORD == s.getType()
                        || org.apache.avro.Schema.Type.MAP == s.getType()
                        || org.apache.avro.Schema.Type.ARRAY == s.getType());
        boolean isSimple = org.apache.avro.Schema.Type.RECORD != field.schema().getType()
                && Type.MAP != field.schema().getType()
                && Type.ARRAY != field.schema().getType();
        return isUnionSimple || isSimple;
    }

    /**
     * Retrieves avro type of the field, skipping null type in unions
     */
    public static Optional<Type> getFieldType(org.apache.avro.Schema.Field field) {
        // For ["null","string"] this gives STRING. A union holding only null gives empty.
        if (field.schema().getType() == Type.UNION) {
            return field.schema()
                    .getTypes()
                    .stream()
                    .map(org.apache.avro.Schema::getType)
                    .filter(t -> Type.NULL != t)
                    .findFirst();
        } else {
            return Optional.of(field.schema().getType());
        }
    }

    /**
     * Returns nested schema type
     *
     * @return avro nested type or empty if not present
     * @see Type#RECORD
     */
    public static Optional<org.apache.avro.Schema> getNestedSchema(org.apache.avro.Schema.Field field) {
        if (field.schema().getType() == Type.RECORD) {
            return Optional.of(field.schema());
        }
        // Only the first record member of a union is returned.
        if (field.schema().isUnion()) {
            return field.schema()
                    .getTypes()
                    .stream()
                    .filter(t -> Type.RECORD == t.getType())
                    .findFirst();
        }
        return Optional.empty();
    }

    /**
     * Collects schema field according to path arg, eg: requirement.subRequirements.name
     *
     * @param fieldPath target field path in schema
     * @param schema    base schema to search
     * @return found field, if exists or empty otherwise
     */
    public static Optional<org.apache.avro.Schema.Field> getSchemaField(String fieldPath, org.apache.avro.Schema schema) {
        // For "a.b.c", the part "a" is looked up here and "b.c" is resolved against the nested
        // record of a. A path through an array or map field ends in empty. String.split drops
        // trailing empty parts, so "a." resolves to field a.
        String[] split = fieldPath.split("\\.");
        org.apache.avro.Schema.Field field = schema.getField(split[0]);
        if (field == null) {
            return Optional.empty();
        }
        if (split.length == 1) {
            return Optional.of(field);
        } else {
            return getNestedSchema(field)
                    .flatMap(s -> {
                        String subField = fieldPath.substring(fieldPath.indexOf('.') + 1);
                        return getSchemaField(subField, s);
                    });
        }
    }

    private SchemaUtils() {
        // Stops creation through reflection as well.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

}
