/*
 * Models a graph edge that links two documents under a named field, with a hidden flag and a map
 * of extra values kept apart from the stored fields. Jackson routes any unknown JSON property
 * through setExpand on read and spreads getExpands back out as top-level properties on write.
 * Edges are made by calling builder(), then setting endpoints, field and id, then calling build(),
 * which validates and returns the very instance the builder wrote into. Equality and hash use the
 * base fields plus the hidden flag; field and the extra values take no part.
 */
package sx.microservices.framework.model.dao;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;
import io.micronaut.core.util.CollectionUtils;
import io.micronaut.core.util.StringUtils;
import io.swagger.v3.oas.annotations.Hidden;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import org.apache.avro.reflect.AvroIgnore;

import sx.microservices.framework.error.ParameterException;
import sx.microservices.framework.util.DocumentUtils;

public final class EdgeDocument extends EntityEdge {

	private static final String FIELD_FIELD = "field";
	public static final String FIELD_FROM = "from";
	public static final String FIELD_TO = "to";

	/**
	 * Defaults to false, so a new edge is active until hide(true) or the builder's setHidden sets
	 * it.
	 */
	private boolean hidden = false;

	private String field;

	/* ====================================
	 * Fetched unrelative data
	 * ==================================== */

	@Hidden
	@AvroIgnore
	private Map<String, Object> expands;

	/* ====================================
	 * Methods
	 * ==================================== */

	@JsonIgnore
	public boolean isActive() {
		return !isHidden();
	}

	public boolean isHidden() {
		return hidden;
	}

	public String getField() {
		return field;
	}


    /**
     * Marks this document as (in)active
     *
     * @param hidden binary flag
     * @return this document
     */
    public EdgeDocument hide(boolean hidden) {
        this.hidden = hidden;
        return this;
    }

    /**
     * True only when a value exists and, for a collection or map, is non-empty; e.g. an empty list
     * gives false, the string "x" gives true.
     */
    public boolean haveExpand(String field) {
		Object expand = getExpandRaw(field);
		if (expand == null)
			return false;

		if (expand instanceof Collection)
			return !((Collection<?>) expand).isEmpty();

		if (expand instanceof Map)
			return !((Map<?,?>) expand).isEmpty();

		return true;
	}

	@Nullable
	public Object getExpandRaw(@Nullable String field) {
		return getExpand(field);
	}

	@Nullable
	public <D> D getExpand(@Nullable String field) {
		// Returns null when no values are held or the key is null or empty; the cast to D is
		// unchecked, so a mismatched type surfaces as a ClassCastException where the caller uses
		// the result.
		if (CollectionUtils.isEmpty(expands) || StringUtils.isEmpty(field))
			return null;

		return (D) expands.get(field);
	}

	@JsonAnyGetter
	@NonNull
	public Map<String, Object> getExpands() {
		// Returns an immutable copy, so callers cannot change the held values through it;
		// Map.copyOf accepts this map because setExpand never stores null keys or values.
		return expands == null ? Collections.emptyMap() : Map.copyOf(expands);
	}

	@JsonAnySetter
	public EdgeDocument setExpand(@Nullable String field, @Nullable Object value) {
		// Empty keys, null values and reserved property names are dropped silently, so an id,
		// endpoint, field or hidden flag arriving in JSON never lands among the extra values.
		if (StringUtils.isEmpty(field))
			return this;

		if (value == null)
			return this;

		if (isField(field))
			return this;

		// The map is created lazily on the first accepted value.
		if (CollectionUtils.isEmpty(expands))
			expands = new HashMap<>(8);
		expands.put(field, value);

		return this;
	}

	/**
	 * Lists the property names treated as stored fields: the ArangoDB system keys, the endpoint
	 * and field names, hidden and id.
	 */
	private static boolean isField(String field) {
		return "_rev".equals(field)
				|| "_id".equals(field)
				|| "_key".equals(field)
				|| FIELD_FIELD.equals(field)
				|| FIELD_FROM.equals(field)
				|| FIELD_TO.equals(field)
				|| "hidden".equals(field)
				|| "id".equals(field);
	}

	@JsonIgnore
	public EdgeDocument removeExpand(@Nullable String field) {
		if (CollectionUtils.isNotEmpty(expands)) {
			expands.remove(field);
		}
		return this;
	}

	@JsonIgnore
	public EdgeDocument removeExpandIf(@NonNull Predicate<String> fieldPredicate) {
		if (CollectionUtils.isNotEmpty(expands)) {

			// Iterates over a snapshot of the keys so that removing entries inside the loop does
			// not throw ConcurrentModificationException.
			Set<String> fields = Set.copyOf(expands.keySet());

			for (String field : fields) {
				if (fieldPredicate.test(field)) {
					expands.remove(field);
				}
			}

		}
		return this;
	}

	/* ====================================
	 * Builder
	 * ==================================== */

	public static Builder builder() {
		// The builder is an inner instance of a fresh edge, so every setter writes straight into
		// that edge and build() hands it back without copying; reusing one builder after build()
		// changes the edge already returned.
		return new EdgeDocument().new Builder();
	}

	public class Builder {

		private Builder() {
		}

		public Builder from(@NonNull String fromCollection,
							@NonNull String fromId) {
			// build() later reads the id back through getFromId, which takes what follows the
			// first slash of the stored value.
			EdgeDocument.super.setFrom(DocumentUtils.asId(fromId, fromCollection));
			return this;
		}

		public Builder to(@NonNull String toCollection,
						  @NonNull String toId) {
			EdgeDocument.super.setTo(DocumentUtils.asId(toId, toCollection));
			return this;
		}

		public Builder setField(@NonNull String field) {
			EdgeDocument.this.field = field;
			return this;
		}

		public Builder setId(@NonNull String id) {
			EdgeDocument.this.setId(id);
			return this;
		}

		public Builder setHidden(Boolean hidden) {
			EdgeDocument.this.hidden = hidden;
			return this;
		}

		public EdgeDocument build() {
			String fromId = EdgeDocument.super.getFromId();
			String toId = EdgeDocument.super.getToId();

			// Checks run in order: from id, to id, field, then the edge's own id; the first
			// failure throws ParameterException with the field and both endpoints filled into the
			// message.
			if (DocumentUtils.isIdMalformed(fromId))
				throw new ParameterException( "Link build FAILED malformed FromID for field '{}' from '{}' to '{}'",
						EdgeDocument.this.getField(), EdgeDocument.this.getFrom(), EdgeDocument.this.getTo());

			if (DocumentUtils.isIdMalformed(toId))
				throw new ParameterException( "Link build FAILED malformed ToID for field '{}' from '{}' to '{}'",
						EdgeDocument.this.getField(), EdgeDocument.this.getFrom(), EdgeDocument.this.getTo());

			// A field that is empty or the literal text "null" is rejected, so a stringified null
			// cannot pass as a name.
			if (StringUtils.isEmpty(EdgeDocument.this.getField()) || "null".equals(EdgeDocument.this.getField()))
				throw new ParameterException( "Link build FAILED nullable field '{}' from '{}' to '{}'",
						EdgeDocument.this.getField(), EdgeDocument.this.getFrom(), EdgeDocument.this.getTo());

			if (DocumentUtils.isIdMalformed(EdgeDocument.this.getId()))
				throw new ParameterException(
						"Link build FAILED malformed ID '{}' field '{}' from '{}' to '{}'",
						EdgeDocument.this.getId(), EdgeDocument.this.getField(), EdgeDocument.this.getFrom(), EdgeDocument.this.getTo());

			return EdgeDocument.this;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof EdgeDocument)) return false;
		if (!super.equals(o)) return false;
		EdgeDocument edgeDocument = (EdgeDocument) o;
		return Objects.equals(hidden, edgeDocument.hidden);
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), hidden);
	}

	@Override
	public String toString() {
		// Prints only endpoints and field; the id and hidden flag are left out.
		return "[from=" + getFrom() + ", to=" + getTo() + ", field=" + field + "]";
	}

}
