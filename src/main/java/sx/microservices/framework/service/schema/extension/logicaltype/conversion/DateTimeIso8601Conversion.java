/*
 * Checks that a string with the DateTimeISO8601 logical type is a full timestamp with milliseconds
 * and an offset. It returns the same text when the value parses and throws an AvroException
 * otherwise.
 */
package sx.microservices.framework.service.schema.extension.logicaltype.conversion;

import jakarta.inject.Singleton;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;

import org.apache.avro.Conversion;
import org.apache.avro.LogicalType;
import org.apache.avro.Schema;

import sx.microservices.framework.error.AvroException;

@Singleton
public class DateTimeIso8601Conversion extends Conversion<CharSequence> {

    private static final String PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

    /**
     * XXX makes an offset such as Z or +02:00 mandatory. LocalDateTime keeps no offset once
     * parsing succeeds. For example, 2024-01-05T10:15:30.123Z passes, while 2024-01-05T10:15:30Z
     * fails because it has no milliseconds.
     */
    private final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("uuuu-MM-dd'T'HH:mm:ss.SSSXXX")
            .withResolverStyle(ResolverStyle.STRICT);

    @Override
    public Class<CharSequence> getConvertedType() {
        return CharSequence.class;
    }

    @Override
    public String getLogicalTypeName() {
        return "DateTimeISO8601";
    }

    @Override
    public CharSequence fromCharSequence(CharSequence value, Schema schema, LogicalType type) {
        try {
            LocalDateTime.parse(value.toString(), formatter);
        } catch (RuntimeException e) {
            // Since value.toString() runs inside the try, a null value also ends up here.
            throw new AvroException("Logical type '{}' can not be formatted to '{}' for value '{}'",
                    getLogicalTypeName(), PATTERN, value);
        }
        return value;
    }
}
