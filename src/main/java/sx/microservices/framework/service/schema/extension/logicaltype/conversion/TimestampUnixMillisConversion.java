/*
 * Range-checks a long with the TimestampUnixMillis logical type and returns it unchanged when it
 * lies between zero and a fixed upper limit.
 */
package sx.microservices.framework.service.schema.extension.logicaltype.conversion;

import jakarta.inject.Singleton;

import org.apache.avro.Conversion;
import org.apache.avro.LogicalType;
import org.apache.avro.Schema;

import sx.microservices.framework.error.AvroException;

@Singleton
public class TimestampUnixMillisConversion extends Conversion<Long> {


    @Override
    public Class<Long> getConvertedType() {
        return Long.class;
    }

    @Override
    public String getLogicalTypeName() {
        return "TimestampUnixMillis";
    }

    @Override
    public Long fromLong(Long value, Schema schema, LogicalType type) {
        // Zero is accepted because only negative values fail here. A value exactly equal to the
        // limit also passes because the upper test is strict, and a null Long fails on unboxing
        // with a NullPointerException.
        if (value < 0) {
            throw new AvroException("Value '{}' should be positive for logical type '{}'", value, getLogicalTypeName());
        } else if (value > 4102445000000L) {
            throw new AvroException("Value '{}' should be less than 2500 year for logical type '{}'", value, getLogicalTypeName());
        }
        return value;
    }
}
