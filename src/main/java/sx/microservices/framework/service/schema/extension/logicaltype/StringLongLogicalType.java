package sx.microservices.framework.service.schema.extension.logicaltype;

import jakarta.inject.Singleton;

/**
 * Logical type String with visualize Long.
 */
@Singleton
public class StringLongLogicalType extends AbstractStringLogicalType {

    /** Name format */
    public static final String NAME = "StringLong";

    /**
     * constructor
     */
    public StringLongLogicalType() {
        // NAME becomes getName(); schemas using the old name stop matching if it changes.
        super(NAME);
    }

}
