/*
 * Base for graph edge entities that adds the two endpoint references, mapped to ArangoDB's from
 * and to system attributes by the DocumentField annotations, on top of EntityBase. The helper
 * getters split each reference at its first slash into collection and id, and equality extends the
 * base check with both endpoints.
 */
package sx.microservices.framework.model.dao;

import com.arangodb.entity.DocumentField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import io.micronaut.core.annotation.Nullable;
import io.micronaut.core.util.StringUtils;

import java.util.Objects;

/**
 * The base class of ArangoDB graph edge entry
 */
public abstract class EntityEdge
		extends EntityBase {

	@DocumentField(DocumentField.Type.FROM)
	private String from;

	@DocumentField(DocumentField.Type.TO)
	private String to;

	/* ====================================
	 * Methods
	 * ==================================== */

	public String getFrom() {
		return from;
	}

	@JsonIgnore
	@Nullable
	public String getFromId() {
		if (StringUtils.isEmpty(from))
			return null;

		// For "users/42" this yields "42"; with no slash indexOf gives -1, so the whole string
		// comes back.
		int slash = from.indexOf('/');
		return from.substring(slash+1);
	}

	@JsonIgnore
	@Nullable
	public String getFromCollection() {
		if (StringUtils.isEmpty(from))
			return null;

		// For "users/42" this yields "users"; with no slash substring(0, -1) throws
		// StringIndexOutOfBoundsException.
		int slash = from.indexOf('/');
		return from.substring(0, slash);
	}

	@JsonIgnore
	@Nullable
	public String getToId() {
		if (StringUtils.isEmpty(to))
			return null;

		int slash = to.indexOf('/');
		return to.substring(slash+1);
	}

	@JsonIgnore
	@Nullable
	public String getToCollection() {
		if (StringUtils.isEmpty(to))
			return null;

		int slash = to.indexOf('/');
		return to.substring(0, slash);
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof EntityEdge)) return false;
		if (!super.equals(o)) return false;
		EntityEdge that = (EntityEdge) o;
		return Objects.equals(from, that.from) &&
				Objects.equals(to, that.to);
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), from, to);
	}
}
