/*
 * Accepts a string with the StringLong logical type only if it parses as a signed 64-bit integer,
 * and returns the text unchanged.
 */
package sx.microservices.framework.service.schema.extension.logicaltype.conversion;

import jakarta.inject.Singleton;

import org.apache.avro.Conversion;
import org.apache.avro.LogicalType;
import org.apache.avro.Schema;

import sx.microservices.framework.error.AvroException;

@Singleton
public class StringLongConversion extends Conversion<CharSequence> {

    @Override
    public Class<CharSequence> getConvertedType() {
        return CharSequence.class;
    }

    @Override
    public String getLogicalTypeName() {
        return "StringLong";
    }

    @Override
    public CharSequence fromCharSequence(CharSequence value, Schema schema, LogicalType type) {
        try {
            // A leading + or - is allowed, but spaces are not, and 9223372036854775808 is rejected
            // as an overflow. A null value escapes as a NullPointerException because only
            // NumberFormatException is caught.
            Long.parseLong(value.toString());
        } catch (NumberFormatException e) {
            throw new AvroException("Logical type '{}' isn't applicable for value '{}'", getLogicalTypeName(), value);
        }
        return value;
    }
}
