package sx.microservices.framework.service.schema.extension.logicaltype;

import jakarta.inject.Singleton;

/**
 * Logical type date in format iso-8601
 */
@Singleton
public class DateIso8601LogicalType extends AbstractStringLogicalType {

    /** Name format */
    public static final String NAME = "DateISO8601";

    /**
     * constructor
     */
    public DateIso8601LogicalType() {
        // NAME becomes this type's getName() value, so changing it renames the type.
        super(NAME);
    }
}
