package sx.microservices.framework.service.schema.extension.logicaltype;

import jakarta.inject.Singleton;

import org.apache.avro.LogicalType;
import org.apache.avro.Schema;

import sx.microservices.framework.error.AvroException;

/**
 * Class for logical type implementation timestamp, after long milliseconds to java time
 */
@Singleton
public class TimestampUnixMillisLogicalType extends LogicalType {

    /**
     * name logical type
     */
    public static final String NAME = "TimestampUnixMillis";

    /**
     * constructor
     */
    public TimestampUnixMillisLogicalType() {
        // getName() returns NAME, which also appears in the type error below.
        super(NAME);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void validate(Schema schema) {

        // Only a long schema is accepted; int or string schemas fail here, before base validation
        // runs.
        if(schema.getType() != Schema.Type.LONG) {
            throw new AvroException("Logical type '{}' must be type long", getName());
        } else {
            super.validate(schema);
        }

    }

}
