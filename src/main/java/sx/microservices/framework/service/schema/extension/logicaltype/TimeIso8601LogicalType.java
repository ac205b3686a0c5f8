package sx.microservices.framework.service.schema.extension.logicaltype;

import jakarta.inject.Singleton;

/**
 * Logical type time in format iso-8601.
 */
@Singleton
public class TimeIso8601LogicalType extends AbstractStringLogicalType {

    /** Name format */
    public static final String NAME = "TimeISO8601";

    /**
     * constructor
     */
    public TimeIso8601LogicalType() {
        // Passes NAME up as the logical type name that getName() reports.
        super(NAME);
    }
}
