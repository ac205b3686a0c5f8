/*
 * Checks that a string with the DateISO8601 logical type is a real calendar date in year-month-day
 * form and returns the original text unchanged. The parsed date is used only as a check, and any
 * parse failure becomes an AvroException.
 */
package sx.microservices.framework.service.schema.extension.logicaltype.conversion;

import jakarta.inject.Singleton;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;

import org.apache.avro.Conversion;
import org.apache.avro.LogicalType;
import org.apache.avro.Schema;

import sx.microservices.framework.error.AvroException;

@Singleton
public class DateIso8601Conversion extends Conversion<CharSequence> {

    /**
     * Used only in the error message.
     */
    private static final String PATTERN = "yyyy-MM-dd";

    /**
     * The pattern uses uuuu rather than the yyyy in PATTERN because, under STRICT resolving, yyyy
     * also needs an era and every input would fail. With this pattern, 2024-02-29 passes and
     * 2023-02-29 is rejected.
     */
    private final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("uuuu-MM-dd").withResolverStyle(ResolverStyle.STRICT);

    @Override
    public Class<CharSequence> getConvertedType() {
        return CharSequence.class;
    }

    @Override
    public String getLogicalTypeName() {
        return "DateISO8601";
    }

    @Override
    public CharSequence fromCharSequence(CharSequence value, Schema schema, LogicalType type) {
        try {
            // The parsed date is discarded. The strict resolver rejects a day past the month's end.
            LocalDate.parse(value.toString(), formatter);
        } catch (RuntimeException e) {
            throw new AvroException("Logical type '{}' can not be formatted to '{}' for value '{}'",
                    getLogicalTypeName(), PATTERN, value);
        }
        return value;
    }
}
