/*
 * Holds the string keys read from schema definitions for schema-level options, index definitions,
 * links and primary sort, and the class cannot be instantiated.
 */
package sx.microservices.framework.service.schema;

@SuppressWarnings("unused")
public final class SchemaOptions {
    /**
     * These four keys are schema-level options.
     */
    public static final String SCHEMA_COLLECTION = "collection";
    public static final String SCHEMA_PARENT = "parent";
    public static final String SCHEMA_STRICT = "strict";
    public static final String SCHEMA_OPTIONS = "options";

    /**
     * Index definitions use the keys below: name, type, options and the background flag.
     */
    public static final String INDEX = "index";

    public static final String INDEX_NAME = "name";

    public static final String INDEX_TYPE = "type";
    /**
     * This key has the same value as SCHEMA_OPTIONS, and the same holds for INDEX_TYPE and
     * LINK_TYPE, so what a key means depends on the object it appears in.
     */
    public static final String INDEX_OPTIONS = "options";
    public static final String INDEX_OPTION_BACKGROUND = "background";

    /**
     * Index type "persistent", which can carry the sparse and unique flags below.
     */
    public static final String INDEX_PERSISTENT = "persistent";
    public static final String PERSISTENT_SPARSE = "sparse";
    public static final String PERSISTENT_UNIQUE = "unique";

    /**
     * Index type "ttl", which can carry an "expireAfter" value.
     */
    public static final String INDEX_TTL = "ttl";
    public static final String TTL_EXPIRE_AFTER_SECONDS = "expireAfter";

    public static final String INDEX_FULLTEXT = "fulltext";
    @Deprecated
    public static final String FULLTEXT_RU = "text_ru";

    @Deprecated
    public static final String FULLTEXT_EN = "text_en";

    @Deprecated
    public static final String FULLTEXT_IDENTITY = "identity";

    /**
     * Link definitions use the type and schema keys below.
     */
    public static final String LINK = "link";
    public static final String LINK_TYPE = "type";
    public static final String LINK_SCHEMA = "schema";

    /**
     * The primary sort accepts "asc" or "desc".
     */
    public static final String PRIMARY_SORT = "primarySort";
    public static final String PRIMARY_SORT_ASC = "asc";
    public static final String PRIMARY_SORT_DESC = "desc";

    private SchemaOptions() {
        // Hide
    }
}
