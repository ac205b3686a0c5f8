/*
 * Wraps each asynchronous storage operation inherited from AbstractHandlerStorage so that the
 * inherited call starts on the main executor instead of the caller's thread. Each override except
 * convertPage passes the superclass call to CompletableFuture.supplyAsync with executors.main().
 * That yields a future of a future, and thenCompose with the identity function flattens it into
 * one future that completes with the inner result. The executor set is read once from the
 * StorageContext in the constructor and shared by all operations.
 */
package sx.microservices.framework.storage;

import io.micronaut.core.annotation.NonNull;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import sx.microservices.framework.config.Executors;
import sx.microservices.framework.config.context.StorageContext;
import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.repository.Repository;
import sx.microservices.framework.storage.query.ArangoPage;
import sx.microservices.registry.handlers.Handler;
import sx.microservices.registry.handlers.model.Field;
import sx.microservices.registry.handlers.model.Page;
import sx.microservices.registry.handlers.security.UserContext;

/**
 * {@link sx.microservices.framework.model.dao.Document} type specialized storage.
 * Each operation is dispatched to the main executor and its nested future is flattened.
 *
 * @param <T> concrete {@link sx.microservices.framework.model.dao.Document} type
 */
public abstract class DocumentStorage<T extends Document> extends AbstractHandlerStorage<T> {

    /**
     * Executor set taken from the storage context; only its main executor is used here, as the
     * pool on which each inherited operation is begun.
     */
    protected final Executors executors;

    protected DocumentStorage(
        Repository<T> repository,
        List<Handler> handlers,
        StorageContext context
    ) {
        super(repository, handlers, context);
        // Read from the same context that was passed to the superclass, so all operations of this
        // instance share one executor set.
        this.executors = context.getExecutors();
    }

    @Override
    @NonNull
    public CompletableFuture<Boolean> exist(String filter, String fulltext, @NonNull UserContext context) {
        // A synchronous exception thrown by super.exist inside the supplier completes the outer
        // future exceptionally instead of reaching the caller. thenCompose(future -> future) then
        // waits for the inner future, so callers receive the Boolean itself, not a nested future.
        return CompletableFuture
            .supplyAsync(() -> super.exist(filter, fulltext, context), executors.main())
            .thenCompose(future -> future);
    }

    @Override
    @NonNull
    public CompletableFuture<Long> count(String filter, String fulltext, @NonNull UserContext context) {
        return CompletableFuture
            .supplyAsync(() -> super.count(filter, fulltext, context), executors.main())
            .thenCompose(future -> future);
    }

    @Override
    @NonNull
    public CompletableFuture<Optional<T>> find(
        @NonNull String id, String filter, Collection<Field> expand, Collection<Field> fields,
        @NonNull UserContext context
    ) {
        return CompletableFuture
            .supplyAsync(() -> super.find(id, filter, expand, fields, context), executors.main())
            .thenCompose(future -> future);
    }

    @Override
    @NonNull
    protected CompletableFuture<List<T>> findCompact(
        Collection<String> ids, @NonNull UserContext context
    ) {
        // findCompact is protected, so through virtual dispatch this wrapper also applies when
        // code inside the storage hierarchy calls it, not only to external callers.
        return CompletableFuture
            .supplyAsync(() -> super.findCompact(ids, context), executors.main())
            .thenCompose(future -> future);
    }

    @Override
    @NonNull
    public CompletableFuture<List<T>> search(
        String filter, String fulltext, String sort, Integer limit,
        Collection<Field> expand, Collection<Field> fields, @NonNull UserContext context
    ) {
        return CompletableFuture
            .supplyAsync(() -> super.search(filter, fulltext, sort, limit, expand, fields, context), executors.main())
            .thenCompose(future -> future);
    }

    @Override
    @NonNull
    public CompletableFuture<Page<T>> paging(
        Integer page, Integer perPage, String filter, String fulltext, String sort,
        Collection<Field> expand, Collection<Field> fields, @NonNull UserContext context
    ) {
        // All eight arguments, nulls included, are passed through unchanged to the superclass
        // paging, which now starts on the main executor.
        return CompletableFuture
            .supplyAsync(
                () -> super.paging(page, perPage, filter, fulltext, sort, expand, fields, context),
                executors.main()
            )
            .thenCompose(future -> future);
    }

    @Override
    @NonNull
    public CompletableFuture<Collection<T>> create(
        Collection<T> documents, @NonNull UserContext context
    ) {
        // The lambda captures the caller's collection reference, so changes made to it before the
        // task runs are visible to the superclass call.
        return CompletableFuture
            .supplyAsync(() -> super.create(documents, context), executors.main())
            .thenCompose(future -> future);
    }

    @Override
    @NonNull
    public CompletableFuture<Collection<T>> save(
        Collection<T> documents, @NonNull UserContext context
    ) {
        return CompletableFuture
            .supplyAsync(() -> super.save(documents, context), executors.main())
            .thenCompose(future -> future);
    }

    @Override
    @NonNull
    public CompletableFuture<Collection<T>> update(Collection<T> documents, @NonNull UserContext context) {
        return CompletableFuture
            .supplyAsync(() -> super.update(documents, context), executors.main())
            .thenCompose(future -> future);
    }

    @Override
    @NonNull
    public CompletableFuture<Collection<T>> unlink(
        Collection<T> documents, @NonNull UserContext context
    ) {
        return CompletableFuture
            .supplyAsync(() -> super.unlink(documents, context), executors.main())
            .thenCompose(future -> future);
    }

    @Override
    @NonNull
    public CompletableFuture<Boolean> deleteHide(Collection<String> documentIds, @NonNull UserContext context) {
        return CompletableFuture
            .supplyAsync(() -> super.deleteHide(documentIds, context), executors.main())
            .thenCompose(future -> future);
    }

    @Override
    @NonNull
    public CompletableFuture<Boolean> delete(Collection<String> documentIds, @NonNull UserContext context) {
        return CompletableFuture
            .supplyAsync(() -> super.delete(documentIds, context), executors.main())
            .thenCompose(future -> future);
    }

    /**
     * Delegates directly on the calling thread; the conversion returns a page rather than a
     * future, so there is nothing to move or flatten.
     */
    @Override
    protected ArangoPage<T> convertPage(List<Map> data, UserContext context) {
        return super.convertPage(data, context);
    }

}
