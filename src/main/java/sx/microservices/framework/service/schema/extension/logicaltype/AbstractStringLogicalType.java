package sx.microservices.framework.service.schema.extension.logicaltype;

import org.apache.avro.LogicalType;
import org.apache.avro.Schema;

import sx.microservices.framework.error.AvroException;

/**
 * Base of the logical types carried by an Avro string.
 */
public abstract class AbstractStringLogicalType extends LogicalType {

    /**
     * @param name logical type name, returned by getName()
     */
    protected AbstractStringLogicalType(String name) {
        super(name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void validate(Schema schema) {
        // Only a string schema is accepted; any other type fails before base validation runs.
        if (schema.getType() != Schema.Type.STRING) {
            throw new AvroException("Logical type '{}' must be type string", getName());
        } else {
            super.validate(schema);
        }
    }

}
