/*
 * Maps schema names to Document repositories. find returns an empty Optional for a name with no
 * repository, and findOrThrow turns that case into a ParameterException whose message names the
 * schema. register adds a repository and discard removes one by schema name.
 */
package sx.microservices.framework.service.registry;

import io.micronaut.core.annotation.NonNull;

import java.util.Collection;
import java.util.Optional;

import sx.microservices.framework.error.ParameterException;
import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.repository.Repository;

public interface RepositoryRegistry {

    Collection<Repository<Document>> registered();

    Optional<Repository<Document>> find(@NonNull String schemaName);

    default Repository<Document> findOrThrow(@NonNull String schemaName) {
        return find(schemaName)
                .orElseThrow(() -> new ParameterException("Repository not registered for Schema: " + schemaName));
    }

    void register(@NonNull Repository<Document> repository);

    void discard(@NonNull String schemaName);
}
