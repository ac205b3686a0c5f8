/*
 * Checks that a string with the TimeISO8601 logical type is a time of day with milliseconds and an
 * offset. It returns the original text or throws an AvroException.
 */
package sx.microservices.framework.service.schema.extension.logicaltype.conversion;

import jakarta.inject.Singleton;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import org.apache.avro.Conversion;
import org.apache.avro.LogicalType;
import org.apache.avro.Schema;

import sx.microservices.framework.error.AvroException;

@Singleton
public class TimeIso8601Conversion extends Conversion<CharSequence> {

    private static final String PATTERN = "HH:mm:ss.SSSXXX";

    /**
     * This formatter keeps the default resolver style, unlike the date formatters. XXX requires an
     * offset, which LocalTime then drops, so 12:30:45.123+02:00 passes and 12:30:45 fails.
     */
    private final DateTimeFormatter formatter = DateTimeFormatter.ofPattern(PATTERN);

    @Override
    public Class<CharSequence> getConvertedType() {
        return CharSequence.class;
    }

    @Override
    public String getLogicalTypeName() {
        return "TimeISO8601";
    }

    @Override
    public CharSequence fromCharSequence(CharSequence value, Schema schema, LogicalType type) {
        try {
            LocalTime.parse(value.toString(), formatter);
        } catch (RuntimeException e) {
            throw new AvroException("Logical type '{}' can not be formatted to '{}' for value '{}'",
                    getLogicalTypeName(), PATTERN, value);
        }
        return value;
    }
}
