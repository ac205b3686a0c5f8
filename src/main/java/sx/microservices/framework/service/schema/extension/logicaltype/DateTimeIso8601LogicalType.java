package sx.microservices.framework.service.schema.extension.logicaltype;

import jakarta.inject.Singleton;

/**
 * Logical type datetime in format iso-8601
 */
@Singleton
public class DateTimeIso8601LogicalType extends AbstractStringLogicalType {

    /** Name format */
    public static final String NAME = "DateTimeISO8601";

    /**
     * constructor
     */
    public DateTimeIso8601LogicalType() {
        // Only the name passed here tells this type apart from the other string types.
        super(NAME);
    }
}
