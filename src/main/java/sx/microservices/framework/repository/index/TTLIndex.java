/*
 * Describes an ArangoDB TTL index whose documents expire a fixed positive duration after the time
 * in the indexed field. The factories check the duration at construction. It is converted to whole
 * seconds for the creation options and compared in the same seconds form against indexes already
 * in the database.
 */
package sx.microservices.framework.repository.index;

import com.arangodb.entity.IndexEntity;
import com.arangodb.entity.IndexType;
import com.arangodb.model.IndexOptions;
import com.arangodb.model.TtlIndexOptions;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.util.StringUtils;

import java.time.Duration;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

/**
 * TTL DB Index
 */
public class TTLIndex extends Index<TTLIndex, TtlIndexOptions> {

    private final Duration expireAfter;

    private TTLIndex(String id, Duration expireAfter, String... field) {

        super(id, IndexType.ttl, field);

        this.expireAfter = expireAfter;
    }

    public static TTLIndex on(@NonNull Duration expireAfter, @NonNull String... field) {
        // Zero and negative durations are rejected; a positive duration below one second is still
        // accepted and later rounded up to one second.
        if (expireAfter.isNegative() || expireAfter.isZero()) {
            throw new IllegalArgumentException("TTLIndex expire after can not be negative or zero, but was: " + expireAfter);
        }
        return new TTLIndex(UUID.randomUUID().toString(), expireAfter, field);
    }

    public static TTLIndex onNamed(@NonNull String indexName, @NonNull Duration expireAfter, @NonNull String... field) {
        // The duration is checked before the name, so when both are invalid the duration error is
        // the one thrown.
        if (expireAfter.isNegative() || expireAfter.isZero()) {
            throw new IllegalArgumentException("TTLIndex expire after can not be negative or zero, but was: " + expireAfter);
        }
        if (StringUtils.isEmpty(indexName)) {
            throw new IllegalArgumentException("Index ID can not be empty!");
        }
        return new TTLIndex(indexName, expireAfter, field);
    }

    @NonNull
    public Duration getExpireAfter() {
        return expireAfter;
    }

    @Override
    public Optional<IndexOptions<TtlIndexOptions>> getOptions() {

        // toSeconds truncates, so 1500 ms gives 1; anything under one second is raised to 1.
        // toIntExact throws ArithmeticException above Integer.MAX_VALUE seconds.
        final int expireSeconds = Math.toIntExact(Math.max(1L, getExpireAfter().toSeconds()));

        return Optional.of(new TtlIndexOptions()
                .expireAfter(expireSeconds)
                .inBackground(isInBackground())
        );
    }

    @Override
    public boolean same(IndexEntity indexEntity) {
        if (!super.same(indexEntity)) return false;

        // Uses the same rounding as getOptions, so Duration.ofMinutes(10) is compared as 600 and
        // Duration.ofMillis(300) as 1 against the database's expireAfter.
        int secondsExpire = Math.toIntExact(Math.max(1L, expireAfter.toSeconds()));

        return indexEntity.getExpireAfter().equals(secondsExpire);
    }

    @Override
    public boolean equals(Object o) {
        // super.equals already checks for the exact class, so the cast below only runs on another
        // TTLIndex; the id is not compared.
        if (!super.equals(o)) return false;
        TTLIndex index = (TTLIndex) o;
        return getExpireAfter().equals(index.getExpireAfter());
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), expireAfter);
    }
}
