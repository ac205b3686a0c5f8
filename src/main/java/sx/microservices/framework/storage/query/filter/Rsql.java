package sx.microservices.framework.storage.query.filter;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;
import io.micronaut.core.util.StringUtils;

import java.util.Collection;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import sx.microservices.framework.storage.query.filter.modifiers.FieldModifier;

/**
 * RSQL builder, helps to create RSQL filter query programmatically.
 */
public class Rsql {

    /**
     * Written as the value text, e.g. field("a").equal(Rsql.NULL) gives a==null.
     */
    public static final String NULL = "null";

    /**
     * RSQL operations.
     */
    public class RsqlOperator {

        /**
         * The builder that owns this operator. addValue and addValues return it so that calls can
         * be chained.
         */
        private final Rsql rsql;

        RsqlOperator(@NonNull Rsql rsql) {
            this.rsql = rsql;
        }

        @NonNull
        public Rsql equal(@Nullable final String value) {
            return addValue(RsqlStandardOperation.EQUAL, value);
        }

        @NonNull
        public Rsql notEqual(@Nullable final String value) {
            return addValue(RsqlStandardOperation.NOT_EQUAL, value);
        }

        @NonNull
        public Rsql greater(@Nullable final String value) {
            return addValue(RsqlStandardOperation.GREATER_THAN, value);
        }

        @NonNull
        public Rsql greaterOrEqual(@Nullable final String value) {
            return addValue(RsqlStandardOperation.GREATER_THAN_OR_EQUAL, value);
        }

        @NonNull
        public Rsql less(@Nullable final String value) {
            return addValue(RsqlStandardOperation.LESS_THAN, value);
        }

        @NonNull
        public Rsql lessOrEqual(@Nullable final String value) {
            return addValue(RsqlStandardOperation.LESS_THAN_OR_EQUAL, value);
        }

        @NonNull
        public Rsql like(@Nullable final String value) {
            return addValue(RsqlStandardOperation.LIKE, value);
        }

        @NonNull
        public Rsql notLike(@Nullable final String value) {
            return addValue(RsqlStandardOperation.NOT_LIKE, value);
        }

        @NonNull
        public Rsql in(@Nullable final Object... values) {
            // With no values, nothing is written and the builder comes back unchanged.
            if (values == null || values.length == 0) {
                return rsql;
            } else if (values.length == 1 && !(values[0] instanceof Iterable)) {
                return equal(Objects.toString(values[0], null));
            } else if (values.length == 1 && values[0] instanceof Collection && ((Collection<?>) values[0]).size() == 1) {
                return equal(Objects.toString(((Collection<?>) values[0]).iterator().next(), null));
            } else {
                return addValues(RsqlStandardOperation.IN, values);
            }
        }

        @NonNull
        public Rsql notIn(@Nullable final Object... values) {
            if (values == null || values.length == 0) {
                return rsql;
            } else if (values.length == 1 && !(values[0] instanceof Iterable)) {
                return notEqual(Objects.toString(values[0], null));
            } else if (values.length == 1 && values[0] instanceof Collection && ((Collection<?>) values[0]).size() == 1) {
                return notEqual(Objects.toString(((Collection<?>) values[0]).iterator().next(), null));
            } else {
                return addValues(RsqlStandardOperation.NOT_IN, values);
            }
        }

        /**
         * Rule for single values: an empty value or an unset field writes nothing, and no
         * separator is added either.
         */
        private Rsql addValue(final RsqlStandardOperation operation, final String value) {
            final String filtered = filter(value);
            if (StringUtils.isEmpty(filtered) || StringUtils.isEmpty(field)) {
                return rsql;
            } else {
                // The separator goes in only between conditions, so the first one never gets a
                // leading " and ".
                if (builder.length() > 0) {
                    builder.append(separator);
                }
                String preparedField = field;
                // The modifier rewrites the field name at write time. The raw field stays stored.
                if (Rsql.this.modifier != null) {
                    preparedField = Rsql.this.modifier.codify(field);
                }
                rsql.builder
                        .append(preparedField)
                        .append(operation.getRsql())
                        .append(filtered);

                return rsql;
            }
        }

        /**
         * Rule for list values: if collect yields nothing, e.g. all values were null, the
         * condition is dropped.
         */
        private Rsql addValues(final RsqlStandardOperation operation, final Object... values) {
            final String filtered = collect(operation, values);
            if (StringUtils.isEmpty(filtered) || StringUtils.isEmpty(field)) {
                return rsql;
            } else {
                if (builder.length() > 0) {
                    builder.append(separator);
                }
                String preparedField = field;
                if (Rsql.this.modifier != null) {
                    preparedField = Rsql.this.modifier.codify(field);
                }
                rsql.builder
                        .append(preparedField)
                        .append(filtered);

                return rsql;
            }
        }

        /**
         * One collection gives its elements. Otherwise collections among the varargs are flattened
         * one level, e.g. in("a", List.of("b","c")) gives =in=(a,b,c).
         */
        private String collect(final RsqlStandardOperation operation, final Object... params) {
            if (params.length == 1 && params[0] instanceof Collection) {
                return collectStream(((Collection<?>) params[0]).stream(), operation);
            }
            Stream<Object> stream = Stream.of(params)
                    .flatMap(c -> c instanceof Collection ? ((Collection<?>) c).stream() : Stream.of(c));
            return collectStream(stream, operation);
        }

        /**
         * Nulls and empty values are removed and duplicates are dropped in first-seen order, e.g.
         * (a, b, a) gives =in=(a,b).
         */
        private String collectStream(Stream<?> stream, RsqlStandardOperation operation) {
            final String data = stream
                    .filter(Objects::nonNull)
                    .map(Object::toString)
                    .map(this::filter)
                    .filter(StringUtils::isNotEmpty)
                    .distinct()
                    .collect(Collectors.joining(","));
            if (StringUtils.isEmpty(data)) {
                return "";
            } else {
                return operation.getRsql() + "(" + data + ")";
            }
        }

        private String filter(final String value) {
            if (StringUtils.isEmpty(value)) {
                return "";
            }
            // A value with a space or an RSQL reserved character is wrapped in double quotes, with
            // backslashes and quotes escaped, so the parser reads it as one argument, e.g. New York
            // becomes "New York".
            return value.matches("(?s).*[ \"'(),;=<>!~].*")
                    ? "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"" : value;
        }

    }

    /**
     * Bound to this instance, so field() always hands back the same operator writing to this
     * builder.
     */
    private final RsqlOperator operator = new RsqlOperator(this);
    private final StringBuilder builder;
    private String field;
    /**
     * Stays in effect for every later condition until and() or or() replaces it.
     */
    private String separator;
    private FieldModifier modifier;

    /**
     * A null builder marks the instance from empty(). Every mutator then throws, and build()
     * returns "".
     */
    private Rsql(StringBuilder builder) {
        this.builder = builder;
        this.field = "";
        this.separator = "";
    }

    /**
     * Shorthand method to construct RSQL query with specific field and operation
     *
     * @param field field name
     * @return RSQL operation
     */
    @NonNull
    public static RsqlOperator ofField(@NonNull String field) {
        return ofField(field, null);
    }

    /**
     * Shorthand method to construct RSQL query with specific field and operation
     *
     * @param field    field name
     * @param modifier field modifier
     * @return RSQL operation
     */
    @NonNull
    public static RsqlOperator ofField(@NonNull String field, @Nullable FieldModifier modifier) {
        if (StringUtils.isEmpty(field)) {
            throw new IllegalArgumentException("Field can not be empty!");
        } else {
            // A builder starts with an empty separator, so the first condition is written bare.
            final Rsql rsql = new Rsql(new StringBuilder());
            return rsql.field(field, modifier);
        }
    }

    @NonNull
    public static Rsql ofRsql(@Nullable String rsql) {
        final Rsql r = new Rsql(new StringBuilder());
        // Wrapped in parentheses so later and/or conditions treat it as one unit, e.g. (a==1) and
        // b==2.
        if (StringUtils.isNotEmpty(rsql)) {
            r.builder.append('(').append(rsql).append(')');
        }
        return r;
    }

    /**
     * Creates "empty" RSQL query that can NOT be modified.
     *
     * @return Empty RSQL
     */
    public static Rsql empty() {
        return new Rsql(null);
    }

    /**
     * Modify last RSQL statement with logical AND.
     *
     * @return RSQL builder
     * @throws IllegalStateException for empty RSQL
     */
    @NonNull
    public Rsql and() {
        if (builder == null) {
            throw new IllegalStateException("Empty RSQL can not be modified!");
        }
        this.separator = " and ";
        return this;
    }

    /**
     * Modify last RSQL statement with logical OR.
     *
     * @return RSQL builder
     * @throws IllegalStateException for empty RSQL
     */
    @NonNull
    public Rsql or() {
        if (builder == null) {
            throw new IllegalStateException("Empty RSQL can not be modified!");
        }
        this.separator = " or ";
        return this;
    }

    /**
     * Prepare builder field to be built into RSQL query
     *
     * @param field field name
     * @return RSQL operation
     */
    @NonNull
    public RsqlOperator field(@NonNull String field) {
        return field(field, null);
    }

    /**
     * Prepare builder field to be built into RSQL query
     *
     * @param field    field name
     * @param modifier field modifier
     * @return RSQL operation
     */
    @NonNull
    public RsqlOperator field(@NonNull String field, @Nullable FieldModifier modifier) {
        if (builder == null) {
            throw new IllegalStateException("Empty RSQL can not be modified!");
        } else if (StringUtils.isEmpty(field)) {
            throw new IllegalArgumentException("Field can not be empty!");
        }
        // Replaces the previous field and modifier. Passing a null modifier clears it.
        this.field = field;
        this.modifier = modifier;
        return operator;
    }

    /**
     * Append RSQL body to current builder
     *
     * @param rsql RSQL body
     * @return RSQL builder
     */
    @NonNull
    public Rsql rsql(@Nullable final Rsql rsql) {
        if (builder == null) {
            throw new IllegalStateException("Empty RSQL can not be modified!");
        }
        // The nested builder is rendered first. If its output is empty, nothing is appended.
        return rsql == null ? this : rsql(rsql.build());
    }

    /**
     * Append RSQL body to current builder
     *
     * @param rsql RSQL body
     * @return RSQL builder
     */
    @NonNull
    public Rsql rsql(@Nullable final String rsql) {
        if (this.builder == null) {
            throw new IllegalStateException("Empty RSQL can not be modified!");
        }
        if (StringUtils.isNotEmpty(rsql)) {
            // Same separator rule as for conditions: a separator only goes in when something is
            // already written.
            if (this.builder.length() > 0) {
                this.builder.append(separator);
            }
            this.builder.append('(')
                    .append(rsql)
                    .append(')');
        }
        return this;
    }

    /**
     * Generates RSQL query string
     *
     * @return RSQL query string
     */
    @NonNull
    public String build() {
        return builder == null ? "" : builder.toString();
    }

}
