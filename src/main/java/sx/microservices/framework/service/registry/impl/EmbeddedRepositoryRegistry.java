/*
 * Keeps an in-memory map from schema name to the repository that serves it, matching names
 * case-insensitively by lower-casing every key. A schema can hold at most one repository, lookups
 * of unknown names return an empty Optional, and discarding removes an entry without complaint.
 */
package sx.microservices.framework.service.registry.impl;

import io.micronaut.core.annotation.NonNull;

import jakarta.inject.Singleton;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import sx.microservices.framework.error.ParameterException;
import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.repository.Repository;
import sx.microservices.framework.service.registry.RepositoryRegistry;

@Singleton
public class EmbeddedRepositoryRegistry implements RepositoryRegistry {
    /**
     * ConcurrentHashMap lets register, find and discard run from several threads without extra
     * locking.
     */
    private final Map<String, Repository<Document>> cache = new ConcurrentHashMap<>();

    @Override
    public Collection<Repository<Document>> registered() {
        // This is the map's live values view, so later registrations and discards show through it.
        return cache.values();
    }

    @Override
    public Optional<Repository<Document>> find(@NonNull final String schemaName) {
        final String key = getKey(schemaName);
        return Optional.ofNullable(cache.get(key));
    }

    @Override
    public void register(@NonNull final Repository<Document> repository) {
        final String key = getKey(repository.schema());
        // putIfAbsent checks and inserts in one atomic step, so of two concurrent registrations
        // for "User" and "user" only the first is kept and the second throws.
        final Repository<Document> prev = cache.putIfAbsent(key, repository);
        if (prev != null) {
            throw new ParameterException("Repository is already registered for such Schema: " + repository.schema());
        }
    }

    @Override
    public void discard(@NonNull final String schemaName) {
        String key = getKey(schemaName);
        // Removing a name that was never registered does nothing.
        cache.remove(key);
    }

    private String getKey(String schemaName) {
        return schemaName.toLowerCase();
    }
}
