/*
 * Keeps an in-memory map from schema name to the storage that serves it, with lower-cased keys so
 * names match case-insensitively. Each schema holds at most one storage, unknown names give an
 * empty Optional, and discard removes an entry quietly.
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
import sx.microservices.framework.service.registry.StorageRegistry;
import sx.microservices.framework.storage.Storage;

@Singleton
public class EmbeddedStorageRegistry implements StorageRegistry {
    /**
     * ConcurrentHashMap allows concurrent register, find and discard without extra locking.
     */
    private final Map<String, Storage<Document>> cache = new ConcurrentHashMap<>();

    @Override
    @NonNull
    public Collection<Storage<Document>> registered() {
        // This is a live view that reflects later changes to the map.
        return cache.values();
    }

    @Override
    public Optional<Storage<Document>> find(@NonNull final String schemaName) {
        final String key = getKey(schemaName);
        return Optional.ofNullable(cache.get(key));
    }

    @Override
    public void register(@NonNull final Storage<Document> storage) {
        final String key = getKey(storage.schema());
        // The atomic putIfAbsent lets only one of two registrations whose names differ only in
        // case succeed, and the second one throws.
        final Storage<Document> prev = cache.putIfAbsent(key, storage);
        if (prev != null) {
            throw new ParameterException("Storage is already registered for such Schema: " + storage.schema());
        }
    }

    @Override
    public void discard(@NonNull final String schemaName) {
        final String key = getKey(schemaName);
        // Discarding an unknown name has no effect.
        cache.remove(key);
    }

    private String getKey(final String schemaName) {
        // For example "Order" and "ORDER" map to the same key "order".
        return schemaName.toLowerCase();
    }
}
