/*
 * Provides storage over plain Document values whose repository is chosen at construction from the
 * schema of the current configurator phase. The constructor asks the RepositoryRegistry for the
 * repository registered under that schema's name. It passes that repository, with the handlers and
 * storage context, to AbstractHandlerStorage. Every operation override simply returns the
 * superclass result, so the inherited call starts on the caller's thread, unlike DocumentStorage,
 * which moves each call onto its main executor. Micronaut creates this bean only when
 * ConfiguratorPhaseCondition holds, and because of @Prototype it creates a new instance for each
 * injection.
 */
package sx.microservices.framework.storage;

import io.micronaut.context.annotation.Prototype;
import io.micronaut.context.annotation.Requires;
import io.micronaut.core.annotation.NonNull;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import sx.microservices.framework.config.context.StorageContext;
import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.service.configurator.system.ConfiguratorPhaseCondition;
import sx.microservices.framework.service.configurator.system.ConfiguratorPhaseContext;
import sx.microservices.framework.service.registry.RepositoryRegistry;
import sx.microservices.framework.storage.query.ArangoPage;
import sx.microservices.registry.handlers.Handler;
import sx.microservices.registry.handlers.model.Field;
import sx.microservices.registry.handlers.model.Page;
import sx.microservices.registry.handlers.security.UserContext;

/**
 * Schema based storage
 */
@Requires(condition = ConfiguratorPhaseCondition.class)
@Prototype
public class SchemaStorage extends AbstractHandlerStorage<Document> {

    /**
     * Package-private, so instances come from the injection container or from this package. The
     * phase context must already carry a schema, since its name is read without a null check.
     */
    SchemaStorage(
        RepositoryRegistry registry,
        ConfiguratorPhaseContext phaseContext,
        List<Handler> handlers,
        StorageContext context
    ) {
        // The repository is looked up once, so an instance stays bound to the repository of the
        // schema that was current when it was built.
        super(registry.findOrThrow(phaseContext.getSchema().getName()), handlers, context);
    }

    @Override
    @NonNull
    public CompletableFuture<Boolean> exist(String filter, String fulltext, @NonNull UserContext context) {
        // No executor hop here: the returned future is the superclass future itself.
        return super.exist(filter, fulltext, context);
    }

    @Override
    @NonNull
    public CompletableFuture<Long> count(String filter, String fulltext, @NonNull UserContext context) {
        return super.count(filter, fulltext, context);
    }

    @Override
    @NonNull
    public CompletableFuture<Optional<Document>> find(
        @NonNull String id,
        String filter,
        Collection<Field> expand,
        Collection<Field> fields,
        @NonNull UserContext context
    ) {
        return super.find(id, filter, expand, fields, context);
    }

    @Override
    @NonNull
    public CompletableFuture<List<Document>> search(
        String filter,
        String fulltext,
        String sort,
        Integer limit,
        Collection<Field> expand,
        Collection<Field> fields,
        @NonNull UserContext context
    ) {
        return super.search(filter, fulltext, sort, limit, expand, fields, context);
    }

    @Override
    @NonNull
    public CompletableFuture<Page<Document>> paging(
        Integer page,
        Integer perPage,
        String filter,
        String fulltext,
        String sort,
        Collection<Field> expand,
        Collection<Field> fields,
        @NonNull UserContext context
    ) {
        // Forwards the eight-argument overload; the countTotal variant declared by Storage is not
        // overridden in this class.
        return super.paging(page, perPage, filter, fulltext, sort, expand, fields, context);
    }

    @Override
    @NonNull
    public CompletableFuture<Collection<Document>> create(Collection<Document> documents, @NonNull UserContext context) {
        return super.create(documents, context);
    }

    @Override
    @NonNull
    public CompletableFuture<Collection<Document>> save(Collection<Document> documents, @NonNull UserContext context) {
        return super.save(documents, context);
    }

    @Override
    @NonNull
    public CompletableFuture<Collection<Document>> update(Collection<Document> documents, @NonNull UserContext context) {
        return super.update(documents, context);
    }

    @Override
    @NonNull
    public CompletableFuture<Collection<Document>> unlink(Collection<Document> documents, @NonNull UserContext context) {
        return super.unlink(documents, context);
    }

    @Override
    @NonNull
    public CompletableFuture<Boolean> deleteHide(Collection<String> documentIds, @NonNull UserContext context) {
        return super.deleteHide(documentIds, context);
    }

    @Override
    @NonNull
    public CompletableFuture<Boolean> delete(Collection<String> documentIds, @NonNull UserContext context) {
        return super.delete(documentIds, context);
    }

    /**
     * Overridden with Document as the element type and no change in behaviour, so internal callers
     * of findCompact also run on their own thread.
     */
    @Override
    @NonNull
    protected CompletableFuture<List<Document>> findCompact(Collection<String> ids, @NonNull UserContext context) {
        return super.findCompact(ids, context);
    }

    @Override
    protected ArangoPage<Document> convertPage(List<Map> data, UserContext context) {
        return super.convertPage(data, context);
    }

}
