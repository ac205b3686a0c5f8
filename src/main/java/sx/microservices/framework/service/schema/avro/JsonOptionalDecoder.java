package sx.microservices.framework.service.schema.avro;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.NullNode;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.avro.AvroTypeException;
import org.apache.avro.Schema;
import org.apache.avro.io.Decoder;
import org.apache.avro.util.Utf8;
import org.apache.avro.util.internal.Accessor;

/**
 * Decoder of plain JSON documents against an Avro schema, for a reader of the same schema.
 * <p>
 * The whole document is checked against the schema when the decoder is made, and turned into the
 * values the reader asks for in schema order. Rules:
 * <ul>
 * <li>a record field that is absent takes its default; with no default it reads as null when
 * its type is a union with null, otherwise it is an error. Properties the schema does not name
 * are ignored;</li>
 * <li>a union value is a plain value, which takes the first branch it fits;</li>
 * <li>int and long take whole numbers in range, float and double any number, bytes and fixed a
 * string of chars 0-255 (Avro's JSON encoding), enum one of its symbols.</li>
 * </ul>
 * A value that does not fit its schema throws {@link AvroTypeException} naming its path.
 */
public class JsonOptionalDecoder extends Decoder {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * One value to be read. Array and map starts carry the item count and, in end, the position
     * after the block, for skipping.
     */
    private record Token(Schema.Type type, Object value, int end) {
    }

    private final List<Token> tokens = new ArrayList<>();
    private int position;

    public JsonOptionalDecoder(Schema schema, String json) throws IOException {
        walk(schema, MAPPER.readTree(json), "", tokens);
    }

    /* ====================================
     * Schema walk
     * ==================================== */

    private static void walk(Schema schema, JsonNode node, String path, List<Token> out) {
        switch (schema.getType()) {
            case RECORD -> {
                expect(node.isObject(), schema, node, path);
                for (Schema.Field field : schema.getFields()) {
                    JsonNode value = node.get(field.name());
                    if (value == null) {
                        if (field.hasDefaultValue()) {
                            value = Accessor.defaultValue(field);
                        } else if (field.schema().isNullable()) {
                            value = NullNode.getInstance();
                        } else {
                            throw new AvroTypeException("Expected field name not found: " + child(path, field.name()));
                        }
                    }
                    walk(field.schema(), value, child(path, field.name()), out);
                }
            }
            case UNION -> walkUnion(schema, node, path, out);
            case ARRAY -> {
                expect(node.isArray(), schema, node, path);
                int start = block(out);
                int i = 0;
                for (JsonNode item : node) {
                    walk(schema.getElementType(), item, path + "[" + i++ + "]", out);
                }
                endBlock(Schema.Type.ARRAY, start, node.size(), out);
            }
            case MAP -> {
                expect(node.isObject(), schema, node, path);
                int start = block(out);
                for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext(); ) {
                    Map.Entry<String, JsonNode> entry = it.next();
                    out.add(new Token(Schema.Type.STRING, entry.getKey(), 0));
                    walk(schema.getValueType(), entry.getValue(), child(path, entry.getKey()), out);
                }
                endBlock(Schema.Type.MAP, start, node.size(), out);
            }
            case ENUM -> {
                expect(node.isTextual() && schema.hasEnumSymbol(node.textValue()), schema, node, path);
                out.add(new Token(Schema.Type.ENUM, schema.getEnumOrdinal(node.textValue()), 0));
            }
            case FIXED -> {
                byte[] bytes = latin1(node);
                expect(bytes != null && bytes.length == schema.getFixedSize(), schema, node, path);
                out.add(new Token(Schema.Type.FIXED, bytes, 0));
            }
            case BYTES -> {
                byte[] bytes = latin1(node);
                expect(bytes != null, schema, node, path);
                out.add(new Token(Schema.Type.BYTES, bytes, 0));
            }
            case STRING -> {
                expect(node.isTextual(), schema, node, path);
                out.add(new Token(Schema.Type.STRING, node.textValue(), 0));
            }
            case INT -> {
                expect(isWhole(node, true), schema, node, path);
                out.add(new Token(Schema.Type.INT, node.intValue(), 0));
            }
            case LONG -> {
                expect(isWhole(node, false), schema, node, path);
                out.add(new Token(Schema.Type.LONG, node.longValue(), 0));
            }
            case FLOAT -> {
                expect(node.isNumber(), schema, node, path);
                out.add(new Token(Schema.Type.FLOAT, node.floatValue(), 0));
            }
            case DOUBLE -> {
                expect(node.isNumber(), schema, node, path);
                out.add(new Token(Schema.Type.DOUBLE, node.doubleValue(), 0));
            }
            case BOOLEAN -> {
                expect(node.isBoolean(), schema, node, path);
                out.add(new Token(Schema.Type.BOOLEAN, node.booleanValue(), 0));
            }
            case NULL -> {
                expect(node.isNull(), schema, node, path);
                out.add(new Token(Schema.Type.NULL, null, 0));
            }
            default -> throw new AvroTypeException("Unsupported type " + schema.getType() + " at '" + path + "'");
        }
    }

    /**
     * The plain value is tried on every branch in order. A failed try leaves nothing behind in out.
     * When a nullable union fails, the error of its one other branch is thrown, as it tells where
     * inside the value the mismatch is.
     */
    private static void walkUnion(Schema union, JsonNode node, String path, List<Token> out) {
        List<Schema> branches = union.getTypes();
        AvroTypeException other = null;
        for (int i = 0; i < branches.size(); i++) {
            AvroTypeException failure = tryBranch(i, branches.get(i), node, path, out);
            if (failure == null) {
                return;
            }
            if (branches.get(i).getType() != Schema.Type.NULL) {
                other = failure;
            }
        }
        throw branches.size() == 2 && union.isNullable() ? other : mismatch(union, node, path);
    }

    /**
     * Null when the value fits the branch, else the mismatch.
     */
    private static AvroTypeException tryBranch(int index, Schema branch, JsonNode node, String path, List<Token> out) {
        int mark = out.size();
        out.add(new Token(Schema.Type.UNION, index, 0));
        try {
            walk(branch, node, path, out);
            return null;
        } catch (AvroTypeException e) {
            out.subList(mark, out.size()).clear();
            return e;
        }
    }

    private static int block(List<Token> out) {
        out.add(null);
        return out.size() - 1;
    }

    /**
     * All items come in one block: the start carries their count and, when there are any, a
     * second token ends the block with 0.
     */
    private static void endBlock(Schema.Type type, int start, long count, List<Token> out) {
        if (count > 0) {
            out.add(new Token(type, 0L, 0));
        }
        out.set(start, new Token(type, count, out.size()));
    }

    /**
     * A whole number within int (or long) range; 5.0 counts, 5.5 does not.
     */
    private static boolean isWhole(JsonNode node, boolean toInt) {
        if (node.isIntegralNumber()) {
            return toInt ? node.canConvertToInt() : node.canConvertToLong();
        }
        double value = node.doubleValue();
        double limit = toInt ? 0x1p31 : 0x1p63;
        return node.isFloatingPointNumber() && value == Math.rint(value) && value >= -limit && value < limit;
    }

    private static byte[] latin1(JsonNode node) {
        if (!node.isTextual() || !node.textValue().chars().allMatch(c -> c <= 0xFF)) {
            return null;
        }
        return node.textValue().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static void expect(boolean fits, Schema schema, JsonNode node, String path) {
        if (!fits) {
            throw mismatch(schema, node, path);
        }
    }

    private static AvroTypeException mismatch(Schema schema, JsonNode node, String path) {
        String expected = schema.getType() == Schema.Type.UNION
            ? schema.getTypes().stream().map(Schema::getFullName).collect(Collectors.joining(", ", "one of [", "]"))
            : schema.getFullName();
        return new AvroTypeException("Expected " + expected + " at '" + path + "', got " + node.getNodeType());
    }

    private static String child(String path, String name) {
        return path.isEmpty() ? name : path + "." + name;
    }

    /* ====================================
     * Decoder
     * ==================================== */

    private Object next(Schema.Type type) {
        if (position >= tokens.size()) {
            throw new AvroTypeException("Expected " + type.getName() + ", but the document has no more values");
        }
        Token token = tokens.get(position);
        if (token.type() != type) {
            throw new AvroTypeException("Expected " + type.getName() + ", got " + token.type().getName());
        }
        position++;
        return token.value();
    }

    private long skipBlock(Schema.Type type) {
        int end = tokens.get(position).end();
        next(type);
        position = end;
        return 0;
    }

    @Override
    public void readNull() {
        next(Schema.Type.NULL);
    }

    @Override
    public boolean readBoolean() {
        return (Boolean) next(Schema.Type.BOOLEAN);
    }

    @Override
    public int readInt() {
        return (Integer) next(Schema.Type.INT);
    }

    @Override
    public long readLong() {
        return (Long) next(Schema.Type.LONG);
    }

    @Override
    public float readFloat() {
        return (Float) next(Schema.Type.FLOAT);
    }

    @Override
    public double readDouble() {
        return (Double) next(Schema.Type.DOUBLE);
    }

    @Override
    public Utf8 readString(Utf8 old) {
        String value = readString();
        return old == null ? new Utf8(value) : old.set(value);
    }

    @Override
    public String readString() {
        return (String) next(Schema.Type.STRING);
    }

    @Override
    public void skipString() {
        next(Schema.Type.STRING);
    }

    @Override
    public ByteBuffer readBytes(ByteBuffer old) {
        return ByteBuffer.wrap((byte[]) next(Schema.Type.BYTES));
    }

    @Override
    public void skipBytes() {
        next(Schema.Type.BYTES);
    }

    @Override
    public void readFixed(byte[] bytes, int start, int length) {
        byte[] value = (byte[]) next(Schema.Type.FIXED);
        if (value.length != length) {
            throw new AvroTypeException("Expected fixed of " + length + " bytes, got " + value.length);
        }
        System.arraycopy(value, 0, bytes, start, length);
    }

    @Override
    public void skipFixed(int length) {
        next(Schema.Type.FIXED);
    }

    @Override
    public int readEnum() {
        return (Integer) next(Schema.Type.ENUM);
    }

    @Override
    public long readArrayStart() {
        return (Long) next(Schema.Type.ARRAY);
    }

    @Override
    public long arrayNext() {
        return (Long) next(Schema.Type.ARRAY);
    }

    @Override
    public long skipArray() {
        return skipBlock(Schema.Type.ARRAY);
    }

    @Override
    public long readMapStart() {
        return (Long) next(Schema.Type.MAP);
    }

    @Override
    public long mapNext() {
        return (Long) next(Schema.Type.MAP);
    }

    @Override
    public long skipMap() {
        return skipBlock(Schema.Type.MAP);
    }

    @Override
    public int readIndex() {
        return (Integer) next(Schema.Type.UNION);
    }
}
