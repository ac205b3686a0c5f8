package sx.microservices.framework.repository.index;

import com.arangodb.entity.IndexEntity;
import com.arangodb.entity.IndexType;
import com.arangodb.model.IndexOptions;

import io.micronaut.core.annotation.NonNull;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * DB Index
 *
 * @param <SELF> this class Type
 * @param <I>    Options of Index
 */
public abstract class Index<SELF, I extends IndexOptions> {

    protected final String id;
    protected final IndexType type;
    protected final Set<String> fields;
    protected boolean inBackground = false;

    /**
     * List.of throws on null field names; the order of the fields is kept, since it is the order of a
     * composite index. An empty field list is rejected below.
     */
    Index(String id, IndexType type, String... field) {
        this.id = id;
        this.type = type;
        this.fields = Collections.unmodifiableSet(new LinkedHashSet<>(List.of(field)));

        if (this.fields.isEmpty()) {
            throw new UnsupportedOperationException("Indexed fields can not be empty: " + Arrays.toString(field));
        }
    }

    public String getId() {
        return id;
    }

    public boolean isInBackground() {
        return inBackground;
    }

    /**
     * The unchecked cast holds only while each subclass passes its own class as SELF.
     */
    @SuppressWarnings("unchecked")
    public SELF inBackground(boolean inBackground) {
        this.inBackground = inBackground;
        return (SELF) this;
    }

    public abstract Optional<IndexOptions<I>> getOptions();

    @NonNull
    public Collection<String> getFields() {
        return fields;
    }

    @NonNull
    public IndexType getType() {
        return type;
    }

    /**
     * The type must match. The stored index may list extra fields, but it must contain all of
     * these; field order is ignored.
     */
    public boolean sameFields(IndexEntity indexEntity) {
        //in DB index can have more fields
        return indexEntity.getType() == getType() && indexEntity.getFields().containsAll(getFields());
    }

    public boolean same(IndexEntity indexEntity) {
        return this.type == indexEntity.getType()
                && sameFields(indexEntity);
    }

    /**
     * Equality ignores id and inBackground, so two indexes with different names but the same type
     * and fields are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Index<?, ?> index = (Index<?, ?>) o;
        return type == index.type && Objects.equals(fields, index.fields);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, fields);
    }

    @Override
    public String toString() {
        return "[type=" + type + ", fields=" + fields + "]";
    }
}
