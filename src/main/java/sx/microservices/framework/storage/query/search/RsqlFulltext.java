/*
 * Builds an RSQL filter string term by term through a fluent API. A static factory creates the
 * shared StringBuilder. field() records the current selector and returns the single inner
 * RsqlOperator, whose methods append "field operator value" to that builder and hand back the
 * outer object. and() and or() then choose the separator that goes before the next appended term
 * or raw RSQL group. Values that are null, empty or otherwise filtered to nothing leave the
 * builder untouched. An instance from empty() has no builder: build() returns "" and every
 * modifier throws IllegalStateException.
 */
package sx.microservices.framework.storage.query.search;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;
import io.micronaut.core.util.StringUtils;

import java.util.Collection;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * This is a utility composite FULLTEXT RSQL builder that turns text values into regular RSQL.
 * <p>
 * Usage examples:
 *
 * <pre>
 * final RsqlFulltext rsqlBuilder = RsqlFulltext.ofField("field1").identity(id);
 * final RsqlFulltext rsqlBuilder1 = RsqlFulltext.ofField("field1").in(list1).and().field("field2").in(list2);
 * final RsqlFulltext rsqlBuilder2 = RsqlFulltext.ofRsql("field5==5").or().field("field6").in(1, 2, 3);
 * final RsqlFulltext rsqlBuilder3 = RsqlFulltext.ofField("field7").search(text);
 * final RsqlFulltext rsqlBuilder4 = RsqlFulltext.ofField("field7").searchAny(text).or().field("field8").searchPhrase(text1);
 * </pre>
 *
 * Values containing spaces are wrapped in double quotes.
 */
public class RsqlFulltext {

	/**
	 * Created once per builder and returned by every field() call; it reads the outer field and
	 * separator at append time, so the latest field() and and()/or() apply.
	 */
	private final RsqlOperator operator = new RsqlOperator(this);

	private final StringBuilder builder;
	/**
	 * The selector that the next operator call uses; it stays in place until field() is called
	 * again.
	 */
	private String field;
	/**
	 * Starts empty and keeps its value until the next and()/or(), so a second term needs one of
	 * these first or it is appended with nothing between.
	 */
	private String separator;

	public class RsqlOperator {

		private final RsqlFulltext rsql;

		RsqlOperator(@NonNull RsqlFulltext rsql) {
			this.rsql = rsql;
		}

		@NonNull
		public RsqlFulltext search(@Nullable String value) {
			return addValue(RsqlFulltextOperation.SEARCH, value);
		}

		@NonNull
		public RsqlFulltext searchAny(@Nullable String value) {
			return addValue(RsqlFulltextOperation.SEARCH_ANY, value);
		}

		@NonNull
		public RsqlFulltext searchPhrase(@Nullable String value) {
			return addValue(RsqlFulltextOperation.SEARCH_PHRASE, value);
		}

		@NonNull
		public RsqlFulltext searchSequence(@Nullable String value) {
			return addValue(RsqlFulltextOperation.SEARCH_SEQUENCE, value);
		}

		@NonNull
		public RsqlFulltext searchPrefix(@Nullable String value) {
			return addValue(RsqlFulltextOperation.SEARCH_PREFIX, value);
		}

		@NonNull
		public RsqlFulltext identity(@Nullable String value) {
			return addValue(RsqlFulltextOperation.IDENTITY, value);
		}

		@NonNull
		public RsqlFulltext in(@Nullable Object... values) {
			// No values means no term; the builder is returned unchanged.
			if (values == null || values.length == 0) {
				return rsql;
			}

			// A single plain value becomes an equality, so in(5) on field "age" appends age==5; a
			// null element turns into a null string and adds nothing.
			if (values.length == 1 && !(values[0] instanceof Iterable)) {
				return identity(Objects.toString(values[0], null));
			}

			// A one-element collection is likewise narrowed to ==, so in(List.of("x")) gives
			// field==x rather than field=in=(x).
			if (values.length == 1 && values[0] instanceof Collection && ((Collection<?>) values[0]).size() == 1) {
				return identity(Objects.toString(((Collection<?>) values[0]).iterator().next(), null));
			}

			// Several values become a list, e.g. in(1, 2) on "age" appends age=in=(1,2).
			return addValues(RsqlFulltextOperation.IN, values);
		}

		private RsqlFulltext addValues(RsqlFulltextOperation operation, Object... values) {
			final String filtered = collect(operation, values);
			if (StringUtils.isEmpty(filtered) || StringUtils.isEmpty(field)) {
				return rsql;
			}

			// Only terms after the first get the separator, so the string never starts with " and
			// ".
			if (builder.length() > 0) {
				RsqlFulltext.this.builder.append(separator);
			}

			rsql.builder.append(field).append(filtered);
			return rsql;
		}

		private RsqlFulltext addValue(RsqlFulltextOperation operation, String value) {
			final String filtered = filter(value);
			if (StringUtils.isEmpty(filtered) || StringUtils.isEmpty(field)) {
				return rsql;
			}

			if (builder.length() > 0) {
				RsqlFulltext.this.builder.append(separator);
			}

			rsql.builder.append(field).append(operation.getRsql()).append(filtered);
			return rsql;
		}

		private String collect(RsqlFulltextOperation operation, Object... values) {
			// A lone Collection argument is streamed directly; otherwise collections among the
			// varargs are flattened one level, so in(List.of(1, 2), 3) yields =in=(1,2,3).
			if (values.length == 1 && values[0] instanceof Collection) {
				return collectStream(((Collection) values[0]).stream(), operation);
			}

			final Stream<Object> stream = Stream.of(values)
					.flatMap(c -> (c instanceof Collection) ? ((Collection) c).stream() : Stream.of(c));

			return collectStream(stream, operation);
		}

		private String collectStream(Stream<Object> stream, RsqlFulltextOperation operation) {
			// Nulls and empty values are dropped and duplicates are removed after quoting, so the
			// values a b, c and c join to "a b",c.
			final String data = stream.filter(Objects::nonNull)
					.map(Object::toString)
					.map(this::filter)
					.filter(StringUtils::isNotEmpty)
					.distinct()
					.collect(Collectors.joining(","));

			if (StringUtils.isEmpty(data)) {
				return "";
			}

			return operation.getRsql() + "(" + data + ")";
		}

		/**
		 * For example, a"b matches the reserved set and becomes "a\"b", while abc is returned as
		 * is.
		 */
		private String filter(String value) {
			if (StringUtils.isEmpty(value)) {
				return "";
			}

			// A space or an RSQL reserved character would split the value or break the parse, so
			// such values are wrapped in double quotes, with backslashes and quotes escaped.
			return value.matches("(?s).*[ \"'(),;=<>!~].*")
					? "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"" : value;
		}
	}

	/**
	 * builder is null only when empty() creates the instance, which is what the modifiers'
	 * IllegalStateException checks detect.
	 */
	private RsqlFulltext(StringBuilder builder) {
		this.builder = builder;
		this.field = "";
		this.separator = "";
	}

	@NonNull
	public static RsqlOperator ofField(@NonNull String field) {
		if (StringUtils.isEmpty(field)) {
			throw new IllegalArgumentException("Field can not be empty!");
		}

		final RsqlFulltext rsql = new RsqlFulltext(new StringBuilder());
		return rsql.field(field);
	}

	@NonNull
	public static RsqlFulltext ofRsql(@Nullable String rsql) {
		final RsqlFulltext r = new RsqlFulltext(new StringBuilder());
		if (StringUtils.isNotEmpty(rsql)) {
			// The raw RSQL is not filtered, only parenthesised, so its own and/or operators group
			// before any separator appended later.
			r.builder.append('(').append(rsql).append(')');
		}

		return r;
	}

	public static RsqlFulltext empty() {
		// The null builder marks a fixed empty expression: build() gives "" and and(), or(),
		// field() and rsql() all throw.
		return new RsqlFulltext(null);
	}

	@NonNull
	public RsqlFulltext and() {
		if (builder == null) {
			throw new IllegalStateException("Empty RSQL can not be modified!");
		}

		this.separator = " and ";
		return this;
	}

	@NonNull
	public RsqlFulltext or() {
		if (builder == null) {
			throw new IllegalStateException("Empty RSQL can not be modified!");
		}

		this.separator = " or ";
		return this;
	}

	@NonNull
	public RsqlOperator field(@NonNull String field) {
		if (builder == null) {
			throw new IllegalStateException("Empty RSQL can not be modified!");
		}

		if (StringUtils.isEmpty(field)) {
			throw new IllegalArgumentException("Field can not be empty!");
		}

		this.field = field;
		return operator;
	}

	@NonNull
	public RsqlFulltext rsql(@Nullable RsqlFulltext rsql) {
		if (builder == null) {
			throw new IllegalStateException("Empty RSQL can not be modified!");
		}

		// The other builder is rendered and appended as one parenthesised group; when it builds to
		// "" nothing is added.
		return rsql == null ? this : rsql(rsql.build());
	}

	@NonNull
	public RsqlFulltext rsql(@Nullable String rsql) {
		if (builder == null) {
			throw new IllegalStateException("Empty RSQL can not be modified!");
		}

		if (StringUtils.isNotEmpty(rsql)) {
			if (this.builder.length() > 0) {
				this.builder.append(separator);
			}

			this.builder.append('(').append(rsql).append(')');
		}

		return this;
	}

	@NonNull
	public String build() {
		// An empty() instance renders as "", the same as a builder with no accepted terms.
		return builder == null ? "" : builder.toString();
	}
}
