package sx.microservices.framework.model.dao;

import com.arangodb.entity.DocumentField;

import java.util.Objects;

/**
 * Base class of entities identified by their ArangoDB key, read and written as the JSON
 * property "id".
 */
public abstract class EntityBase implements Entity {

	@DocumentField(DocumentField.Type.KEY)
	private String id;

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Same class and same id; two entities without an id are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		return Objects.equals(id, ((EntityBase) o).id);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(id);
	}
}
