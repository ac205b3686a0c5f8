/*
 * Describes a persistent ArangoDB index with unique and sparse flags, built through static
 * factories and fluent setters. getOptions turns the flags into PersistentIndexOptions for
 * creation, while same compares them against an index already in the database.
 */
package sx.microservices.framework.repository.index;

import com.arangodb.entity.IndexEntity;
import com.arangodb.entity.IndexType;
import com.arangodb.model.IndexOptions;
import com.arangodb.model.PersistentIndexOptions;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.util.StringUtils;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

/**
 * Persistent DB Index
 */
public class PersistentIndex extends Index<PersistentIndex, PersistentIndexOptions> {

    private boolean unique = false;
    private boolean sparse = false;

    private PersistentIndex(@NonNull String indexId, @NonNull String... fields) {
        super(indexId, IndexType.persistent, fields);
    }

    /**
     * Without a name, the id is a random UUID, so two calls on the same fields get different ids;
     * the id plays no part in equals or hashCode.
     */
    public static PersistentIndex on(@NonNull String... field) {
        return new PersistentIndex(UUID.randomUUID().toString(), field);
    }

    public static PersistentIndex onNamed(@NonNull String indexName, @NonNull String... field) {
        // StringUtils.isEmpty also treats null as empty, so a null name is rejected here too.
        if (StringUtils.isEmpty(indexName)) {
            throw new IllegalArgumentException("Index ID can not be empty!");
        }
        return new PersistentIndex(indexName, field);
    }

    public boolean isUnique() {
        return unique;
    }

    public PersistentIndex unique(boolean unique) {
        this.unique = unique;
        return this;
    }

    public boolean isSparse() {
        return sparse;
    }

    public PersistentIndex sparse(boolean sparse) {
        this.sparse = sparse;
        return this;
    }

    @Override
    public Optional<IndexOptions<PersistentIndexOptions>> getOptions() {

        return Optional.of(new PersistentIndexOptions()
                .sparse(isSparse())
                .unique(isUnique())
                .inBackground(isInBackground())
        );

    }

    @Override
    public boolean same(IndexEntity indexEntity) {

        if (!super.same(indexEntity)) return false;

        // Boolean.valueOf turns the local flag into an object, so a null flag reported by the
        // database counts as a mismatch rather than throwing.
        return Boolean.valueOf(isSparse()).equals(indexEntity.getSparse())
                && Boolean.valueOf(isUnique()).equals(indexEntity.getUnique());

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        PersistentIndex that = (PersistentIndex) o;
        // Adds the two flags to the base comparison of type and fields, so two indexes that differ
        // only in uniqueness are not equal.
        return unique == that.unique && sparse == that.sparse;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), unique, sparse);
    }
}
