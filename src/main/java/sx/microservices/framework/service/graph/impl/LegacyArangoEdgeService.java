/*
 * Replaces ArangoEdgeService when registry.storage.legacy-edge-id-enabled is true; by default the
 * property is false and this bean is absent. @Primary makes it the preferred candidate when both
 * beans exist. The only change is the link id format, which is built from the two ids and the
 * field and leaves both collection names out. For example, fromId "a", field "owner" and toId "b"
 * give "a-owner-b".
 */
package sx.microservices.framework.service.graph.impl;

import io.micronaut.context.annotation.Primary;
import io.micronaut.context.annotation.Requires;
import io.micronaut.core.annotation.NonNull;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import sx.microservices.framework.config.database.RegistryDatabaseConfig;
import sx.microservices.framework.repository.EdgeRepository;
import sx.microservices.framework.service.schema.SchemaManager;

@Deprecated(since = "0.20.0")
@Requires(property = "registry.storage.legacy-edge-id-enabled", value = "true", defaultValue = "false")
@Primary
@Singleton
public class LegacyArangoEdgeService extends ArangoEdgeService {
    @Inject
    public LegacyArangoEdgeService(RegistryDatabaseConfig config, EdgeRepository repository, SchemaManager schemaManager) {
        super(config, repository, schemaManager);
    }

    @Override
    @NonNull
    protected String getLinkId(@NonNull String fromCollection,
                               @NonNull String fromId,
                               @NonNull String toCollection,
                               @NonNull String toId,
                               @NonNull String field) {
        return fromId + "-" + field + "-" + toId;
    }
}
