package sx.microservices.framework.service.schema.extension.logicaltype;

import jakarta.inject.Singleton;

import org.apache.avro.LogicalType;
import org.apache.avro.Schema;

import sx.microservices.framework.error.AvroException;

/**
 * Class for logical type implementation timestamp, after long seconds to java time
 */
@Singleton
public class TimestampUnixSecondsLogicalType extends LogicalType {

    /**
     * name logical type
     */
    public static final String NAME = "TimestampUnixSeconds";

    /**
     * constructor
     */
    public TimestampUnixSecondsLogicalType() {
        // getName() returns NAME, which also appears in the type error below.
        super(NAME);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void validate(Schema schema) {

        // Same check as the millis type: a long carries no unit, so only the name separates them.
        if(schema.getType() != Schema.Type.LONG) {
            throw new AvroException("Logical type '{}' must be type long", getName());
        } else {
            super.validate(schema);
        }

    }

}
