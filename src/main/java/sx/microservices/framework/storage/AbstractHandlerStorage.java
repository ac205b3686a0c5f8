/*
 * Wraps each read and write operation of the graph storage in a handler pipeline. Each public
 * method builds an operation object from its arguments and records a start time. It then chains
 * the registered before-handlers, the superclass implementation as the core step, and the
 * after-handlers through handlePipeline. Finally it runs handleOperationNonTransactional or
 * handleOperationTransactional to log, rethrow or unwrap the result, falling back to a neutral
 * default. The operation object is the only state passed between stages, so any handler may change
 * its inputs or finish it early.
 */
package sx.microservices.framework.storage;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.util.CollectionUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import sx.microservices.framework.config.context.StorageContext;
import sx.microservices.framework.error.OperationException;
import sx.microservices.framework.error.ParameterException;
import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.repository.Repository;
import sx.microservices.framework.storage.handler.HandlerManager;
import sx.microservices.framework.util.DocumentUtils;
import sx.microservices.framework.util.ExpandUtils;
import sx.microservices.registry.handlers.Handler;
import sx.microservices.registry.handlers.contract.CountHandler;
import sx.microservices.registry.handlers.contract.CreateHandler;
import sx.microservices.registry.handlers.contract.DeleteHandler;
import sx.microservices.registry.handlers.contract.DeleteHideHandler;
import sx.microservices.registry.handlers.contract.ExistHandler;
import sx.microservices.registry.handlers.contract.FindHandler;
import sx.microservices.registry.handlers.contract.PagingHandler;
import sx.microservices.registry.handlers.contract.SaveHandler;
import sx.microservices.registry.handlers.contract.SearchHandler;
import sx.microservices.registry.handlers.contract.UnlinkHandler;
import sx.microservices.registry.handlers.contract.UpdateHandler;
import sx.microservices.registry.handlers.contract.operation.CountOperation;
import sx.microservices.registry.handlers.contract.operation.CreateOperation;
import sx.microservices.registry.handlers.contract.operation.DeleteHideOperation;
import sx.microservices.registry.handlers.contract.operation.DeleteOperation;
import sx.microservices.registry.handlers.contract.operation.ExistOperation;
import sx.microservices.registry.handlers.contract.operation.FindOperation;
import sx.microservices.registry.handlers.contract.operation.Operation;
import sx.microservices.registry.handlers.contract.operation.PagingOperation;
import sx.microservices.registry.handlers.contract.operation.SaveOperation;
import sx.microservices.registry.handlers.contract.operation.SearchOperation;
import sx.microservices.registry.handlers.contract.operation.UnlinkOperation;
import sx.microservices.registry.handlers.contract.operation.UpdateOperation;
import sx.microservices.registry.handlers.error.HandlerException;
import sx.microservices.registry.handlers.model.Field;
import sx.microservices.registry.handlers.model.Page;
import sx.microservices.registry.handlers.security.UserContext;

import static java.util.concurrent.CompletableFuture.completedFuture;
import static java.util.concurrent.CompletableFuture.failedFuture;

/**
 * The Specific {@link AbstractGraphStorage Storage} which also supports all {@link Handler Handlers}.
 *
 * @param <T> the {@link Document} implementation to use
 * @see AbstractGraphStorage abstractGraphStorage
 * @see Handler handler
 */
abstract class AbstractHandlerStorage<T extends Document> extends AbstractGraphStorage<T> {

    /**
     * Built once in the constructor from the schema and the injected handlers, and holds the
     * before and after lists for every operation kind; every public method reads its two lists
     * from here.
     */
    private final HandlerManager<T> handlerManager;

    /**
     * The handlers list is handed to the manager unfiltered, so handlers of every contract type
     * arrive together and are sorted by operation kind there.
     */
    protected AbstractHandlerStorage(@NonNull Repository<T> repository,
                                     @NonNull List<Handler> handlers,
                                     @NonNull StorageContext context) {
        // The edge storage comes from the same context, so the graph layer and this pipeline share
        // one configuration.
        super(repository, context, context.getEdgeStorage());
        // schema() is called only after super has run, so the handler manager sees the schema the
        // superclass already set up.
        this.handlerManager = new HandlerManager<>(schema(), handlers);
        // getSuperclass() names the direct parent of the runtime class, which for a concrete
        // storage extending this type directly is this abstract class.
        this.logger.trace("Storage {} initialized", getClass().getSuperclass().getName());
    }

    //---------------------------------------------- exist -----------------------------------------------------------------

    @Override
    @NonNull
    public CompletableFuture<Boolean> exist(String filter, String fulltext, @NonNull UserContext context) {
        //create operation
        ExistOperation operation = new ExistOperation(filter, fulltext, context, schema(), collection());

        //get handlers
        List<ExistHandler> beforeHandlers = handlerManager.getBeforeExistHandlers();
        // Both lists are read again on every call, so the pipeline uses whatever the manager holds
        // at that moment.
        List<ExistHandler> afterHandlers = handlerManager.getAfterExistHandlers();

        //handle start
        long started = handleOperationStart(operation, context);

        //the 'core' handler, the exist function
        Function<ExistOperation, CompletableFuture<ExistOperation>> coreOperation =
                o -> super.exist(o.getFilter(), o.getFulltext(), o.context())
                        .handle((r, e) -> e != null ? o.fail(e) : o.complete(r));

        //prepare the future chain
        CompletableFuture<ExistOperation> chain = handlePipeline(operation, beforeHandlers, afterHandlers, coreOperation);

        //return
        return chain.handle((o, e) ->
                handleOperationNonTransactional(o, e, started, context).resultOrThrowFail().orElse(false)
        );
    }

    //---------------------------------------------- count -----------------------------------------------------------------

    @Override
    @NonNull
    public CompletableFuture<Long> count(String filter, String fulltext, @NonNull UserContext context) {
        //create operation
        CountOperation operation = new CountOperation(filter, fulltext, context, schema(), collection());

        //get handlers
        List<CountHandler> beforeHandlers = handlerManager.getBeforeCountHandlers();
        // A count has the same pipeline shape as exist; only the result type and the fallback of
        // 0L differ.
        List<CountHandler> afterHandlers = handlerManager.getAfterCountHandlers();

        //handle start
        long started = handleOperationStart(operation, context);

        //the 'core' handler, the count function
        Function<CountOperation, CompletableFuture<CountOperation>> coreOperation =
                o -> super.count(o.getFilter(), o.getFulltext(), o.context())
                        .handle((r, e) -> e != null ? o.fail(e) : o.complete(r));

        //prepare the future chain
        CompletableFuture<CountOperation> chain = handlePipeline(operation, beforeHandlers, afterHandlers, coreOperation);

        //return
        return chain.handle((o, e) ->
                handleOperationNonTransactional(o, e, started, context).resultOrThrowFail().orElse(0L)
        );
    }

    //---------------------------------------------- find -----------------------------------------------------------------

    @Override
    @NonNull
    public CompletableFuture<Optional<T>> find(@NonNull String id, String filter,
                                               Collection<Field> expand, Collection<Field> fields,
                                               @NonNull UserContext context) {
        //validate id
        if (DocumentUtils.isIdMalformed(id))
            return failedFuture(new ParameterException("Malformed ID '{}' for Schema '{}'", id, schema()));

        //create operation
        FindOperation<T> operation = new FindOperation<>(id, filter, expand, fields, context, schema(), collection());

        //get handlers
        List<FindHandler<T>> beforeHandlers = handlerManager.getBeforeFindHandlers();
        // This point is reached only for well-formed IDs; a malformed ID returns a failed future
        // before any operation exists, so no handler and no start log run for it.
        List<FindHandler<T>> afterHandlers = handlerManager.getAfterFindHandlers();

        //handle start
        long started = handleOperationStart(operation, context);

        //the 'core' handler, the find function
        Function<FindOperation<T>, CompletableFuture<FindOperation<T>>> coreOperation =
                o -> super.find(o.getId(), o.getFilter(), o.getExpand(), o.getFields(), o.context())
                        .handle((r, e) -> e != null ? o.fail(e) : o.complete(r.orElse(null)));

        //prepare the future chain
        CompletableFuture<FindOperation<T>> chain = handlePipeline(operation, beforeHandlers, afterHandlers, coreOperation);

        //return
        return chain.handle((o, e) ->
                handleOperationNonTransactional(o, e, started, context).resultOrThrowFail()
        );
    }

    //---------------------------------------------- search -----------------------------------------------------------------

    @Override
    @NonNull
    public CompletableFuture<List<T>> search(String filter, String fulltext,
                                             String sort, Integer limit,
                                             Collection<Field> expand, Collection<Field> fields,
                                             @NonNull UserContext context) {
        //create operation
        SearchOperation<T> operation = new SearchOperation<>(filter, fulltext, sort, limit, expand, fields, context, schema(), collection());

        //get handlers
        List<SearchHandler<T>> beforeHandlers = handlerManager.getBeforeSearchHandlers();
        // The core step passes the operation's own getters, so a before-handler that rewrites
        // filter, sort or limit changes what the superclass searches.
        List<SearchHandler<T>> afterHandlers = handlerManager.getAfterSearchHandlers();

        //handle start
        long started = handleOperationStart(operation, context);

        //the 'core' handler, the search function
        Function<SearchOperation<T>, CompletableFuture<SearchOperation<T>>> coreOperation =
                o -> super.search(o.getFilter(), o.getFulltext(), o.getSort(), o.getLimit(), o.getExpand(), o.getFields(), o.context())
                        .handle((r, e) -> e != null ? o.fail(e) : o.complete(r));

        //prepare the future chain
        CompletableFuture<SearchOperation<T>> chain = handlePipeline(operation, beforeHandlers, afterHandlers, coreOperation);

        //return
        return chain.handle((o, e) ->
                handleOperationNonTransactional(o, e, started, context).resultOrThrowFail().orElse(Collections.emptyList())
        );
    }

    //---------------------------------------------- paging -----------------------------------------------------------------

    @Override
    @NonNull
    public CompletableFuture<Page<T>> paging(Integer page, Integer perPage,
                                             String filter, String fulltext, String sort,
                                             Collection<Field> expand, Collection<Field> fields,
                                             boolean includeTotalRows, @NonNull UserContext context) {

        //create operation
        PagingOperation<T> operation = new PagingOperation<>(page, perPage, filter, fulltext, sort, expand, fields, context, schema(), collection());

        //get handlers
        List<PagingHandler<T>> beforeHandlers = handlerManager.getBeforePagingHandlers();
        // The core lambda reads page, filter and so on from the operation but takes
        // includeTotalRows from the method argument, so handlers can't change that flag. If no
        // result is present at the end, an empty Page echoing the original call arguments is
        // returned instead.
        List<PagingHandler<T>> afterHandlers = handlerManager.getAfterPagingHandlers();

        //handle start
        long started = handleOperationStart(operation, context);

        //the 'core' handler, the paging function
        Function<PagingOperation<T>, CompletableFuture<PagingOperation<T>>> coreOperation =
                o -> super.paging(o.getPage(), o.getPerPage(), o.getFilter(), o.getFulltext(), o.getSort(), o.getExpand(), o.getFields(), includeTotalRows, o.context())
                        .handle((r, e) -> e != null ? o.fail(e) : o.complete(r));

        //prepare the future chain
        CompletableFuture<PagingOperation<T>> chain = handlePipeline(operation, beforeHandlers, afterHandlers, coreOperation);

        //return
        return chain.handle((o, e) ->
                handleOperationNonTransactional(o, e, started, context).resultOrThrowFail().orElseGet(() ->
                        new Page<T>()
                                .setPage(page)
                                .setPerPage(perPage)
                                .setFilter(filter)
                                .setFulltext(fulltext)
                                .setSort(sort)
                                .setExpand(ExpandUtils.asSimple(expand))
                                .setSchema(schema())
                )
        );
    }

    //---------------------------------------------- create -----------------------------------------------------------------

    @Override
    @NonNull
    public CompletableFuture<Collection<T>> create(Collection<T> documents,
                                                   @NonNull UserContext context) {
        //return empty list
        if (CollectionUtils.isEmpty(documents)) {
            // Empty or null input short-circuits here: no operation, no handlers and no start or
            // finish log.
            logger.debug("No documents for CREATE operation for '{}' for {}", schema(), context);
            // Callers get an empty list rather than a failure, matching the fallback used when the
            // pipeline yields no result.
            return completedFuture(Collections.emptyList());
        }

        //create operation
        CreateOperation<T> operation = new CreateOperation<>(documents, context, schema(), collection());

        //get handlers
        List<CreateHandler<T>> beforeHandlers = handlerManager.getBeforeCreateHandlers();
        List<CreateHandler<T>> afterHandlers = handlerManager.getAfterCreateHandlers();

        //handle start
        long started = handleOperationStart(operation, context);

        //the 'core' handler, the create function
        Function<CreateOperation<T>, CompletableFuture<CreateOperation<T>>> coreOperation =
                o -> super.create(o.getDocuments(), o.context())
                        .handle((r, e) -> e != null ? o.fail(e) : o.complete(r));

        //prepare the future chain
        CompletableFuture<CreateOperation<T>> chain = handlePipeline(operation, beforeHandlers, afterHandlers, coreOperation);

        //return
        return chain.handle((o, e) ->
                handleOperationTransactional(o, e, started, context).resultOrThrowFail().orElse(Collections.emptyList())
        );
    }

    //---------------------------------------------- save -----------------------------------------------------------------

    @NonNull
    @Override
    public CompletableFuture<Collection<T>> save(Collection<T> documents, @NonNull UserContext context) {
        //return empty list
        if (CollectionUtils.isEmpty(documents)) {
            // Same empty-input rule as create; save, update and unlink also finish through the
            // transactional hook.
            logger.debug("No documents for SAVE operation for '{}' for {}", schema(), context);
            // The empty list is returned already completed, so callers can join without waiting.
            return completedFuture(Collections.emptyList());
        }

        //create operation
        SaveOperation<T> operation = new SaveOperation<>(documents, context, schema(), collection());

        //get handlers
        List<SaveHandler<T>> beforeHandlers = handlerManager.getBeforeSaveHandlers();
        List<SaveHandler<T>> afterHandlers = handlerManager.getAfterSaveHandlers();

        //handle start
        long started = handleOperationStart(operation, context);

        //the 'core' handler, the save function
        Function<SaveOperation<T>, CompletableFuture<SaveOperation<T>>> coreOperation =
                o -> super.save(o.getDocuments(), o.context())
                        .handle((r, e) -> e != null ? o.fail(e) : o.complete(r));

        //prepare the future chain
        CompletableFuture<SaveOperation<T>> chain = handlePipeline(operation, beforeHandlers, afterHandlers, coreOperation);

        //return
        return chain.handle((o, e) ->
                handleOperationTransactional(o, e, started, context).resultOrThrowFail().orElse(Collections.emptyList())
        );
    }

    //---------------------------------------------- update -----------------------------------------------------------------

    @NonNull
    @Override
    public CompletableFuture<Collection<T>> update(Collection<T> documents, @NonNull UserContext context) {
        //return empty list
        if (CollectionUtils.isEmpty(documents)) {
            // Empty input gives an empty list; no update handler sees an operation with nothing in
            // it.
            logger.debug("No documents for UPDATE operation for '{}' for {}", schema(), context);
            // An empty list is returned as the result, not treated as an error.
            return completedFuture(Collections.emptyList());
        }

        //create operation
        UpdateOperation<T> operation = new UpdateOperation<>(documents, context, schema(), collection());

        //get handlers
        List<UpdateHandler<T>> beforeHandlers = handlerManager.getBeforeUpdateHandlers();
        List<UpdateHandler<T>> afterHandlers = handlerManager.getAfterUpdateHandlers();

        //handle start
        long started = handleOperationStart(operation, context);

        //the 'core' handler, the update function
        Function<UpdateOperation<T>, CompletableFuture<UpdateOperation<T>>> coreOperation =
                o -> super.update(o.getDocuments(), o.context())
                        .handle((r, e) -> e != null ? o.fail(e) : o.complete(r));

        //prepare the future chain
        CompletableFuture<UpdateOperation<T>> chain = handlePipeline(operation, beforeHandlers, afterHandlers, coreOperation);

        //return
        return chain.handle((o, e) ->
                handleOperationTransactional(o, e, started, context).resultOrThrowFail().orElse(Collections.emptyList())
        );
    }

    //---------------------------------------------- unlink -----------------------------------------------------------------

    @NonNull
    @Override
    public CompletableFuture<Collection<T>> unlink(Collection<T> documents, @NonNull UserContext context) {
        //return empty list
        if (CollectionUtils.isEmpty(documents)) {
            // Empty input gives an empty list, the same way create, save and update behave.
            logger.debug("No documents for UNLINK operation for '{}' for {}", schema(), context);
            // No operation object is created, so there is nothing for handlers to see.
            return completedFuture(Collections.emptyList());
        }

        //create operation
        UnlinkOperation<T> operation = new UnlinkOperation<>(documents, context, schema(), collection());

        //get handlers
        List<UnlinkHandler<T>> beforeHandlers = handlerManager.getBeforeUnlinkHandlers();
        List<UnlinkHandler<T>> afterHandlers = handlerManager.getAfterUnlinkHandlers();

        //handle start
        long started = handleOperationStart(operation, context);

        //the 'core' handler, the unlink function
        Function<UnlinkOperation<T>, CompletableFuture<UnlinkOperation<T>>> coreOperation =
                o -> super.unlink(o.getDocuments(), o.context())
                        .handle((r, e) -> e != null ? o.fail(e) : o.complete(r));

        //prepare the future chain
        CompletableFuture<UnlinkOperation<T>> chain = handlePipeline(operation, beforeHandlers, afterHandlers, coreOperation);

        //return
        return chain.handle((o, e) ->
                handleOperationTransactional(o, e, started, context).resultOrThrowFail().orElse(Collections.emptyList())
        );
    }

    //---------------------------------------------- delete_hide -----------------------------------------------------------------

    @Override
    @NonNull
    public CompletableFuture<Boolean> deleteHide(Collection<String> documentIds, @NonNull UserContext context) {
        //return true
        if (CollectionUtils.isEmpty(documentIds)) {
            // Unlike the list-returning writes, an empty ID set counts as success and yields true,
            // while a pipeline that produces no result yields false.
            logger.debug("No IDs for DELETE HIDE operation for '{}' for {}", schema(), context);
            // true is returned without running handlers or storage.
            return completedFuture(true);
        }

        //create operation
        DeleteHideOperation operation = new DeleteHideOperation(documentIds, context, schema(), collection());

        //get handlers
        List<DeleteHideHandler> beforeHandlers = handlerManager.getBeforeDeleteHideHandlers();
        List<DeleteHideHandler> afterHandlers = handlerManager.getAfterDeleteHideHandlers();

        //handle start
        long started = handleOperationStart(operation, context);

        //the 'core' handler, the hide function
        Function<DeleteHideOperation, CompletableFuture<DeleteHideOperation>> coreOperation =
                o -> super.deleteHide(o.getIds(), o.context())
                        .handle((r, e) -> e != null ? o.fail(e) : o.complete(r));

        //prepare the future chain
        CompletableFuture<DeleteHideOperation> chain = handlePipeline(operation, beforeHandlers, afterHandlers, coreOperation);

        //return
        return chain.handle((o, e) ->
                handleOperationTransactional(o, e, started, context).resultOrThrowFail().orElse(false)
        );
    }

    //---------------------------------------------- delete -----------------------------------------------------------------

    @Override
    @NonNull
    public CompletableFuture<Boolean> delete(Collection<String> documentIds, @NonNull UserContext context) {
        //return true
        if (CollectionUtils.isEmpty(documentIds)) {
            // Same rule as deleteHide: nothing to delete reports true.
            logger.debug("NO IDs for DELETE operation for '{}' for {}", schema(), context);
            // The completed true future skips the transactional hook entirely.
            return completedFuture(true);
        }

        //create operation
        DeleteOperation operation = new DeleteOperation(documentIds, context, schema(), collection());

        //get handlers
        List<DeleteHandler> beforeHandlers = handlerManager.getBeforeDeleteHandlers();
        List<DeleteHandler> afterHandlers = handlerManager.getAfterDeleteHandlers();

        //handle start
        long started = handleOperationStart(operation, context);

        //the 'core' handler, the delete function
        Function<DeleteOperation, CompletableFuture<DeleteOperation>> coreOperation =
                o -> super.delete(o.getIds(), o.context())
                        .handle((r, e) -> e != null ? o.fail(e) : o.complete(r));

        //prepare the future chain
        CompletableFuture<DeleteOperation> chain = handlePipeline(operation, beforeHandlers, afterHandlers, coreOperation);

        //return
        return chain.handle((o, e) ->
                handleOperationTransactional(o, e, started, context).resultOrThrowFail().orElse(false)
        );
    }

    //---------------------------------------------- OPERATION HANDLE -----------------------------------------------------------------

    protected long handleOperationStart(Operation<?> operation, @NonNull UserContext context) {
        // The origin is an optional property of the user context and is null when absent; it
        // appears only in the logs.
        final String origin = context.getPropertyOrElse("_operation_origin", null);
        // Logging happens before any handler runs, so the operation is printed with its unmodified
        // inputs.
        logger.debug("Starting {} of origin '{}' for {}", operation, origin, context);
        // Wall-clock milliseconds are returned to the caller and later subtracted in the finishing
        // step; for example, a start of 1000 and an end of 1250 logs 250 millis.
        return System.currentTimeMillis();
    }

    /**
     * Builds three chained stages on one operation instance: before-handlers in list order, then
     * the core call, then after-handlers in list order. Handler exceptions are stored on the
     * operation with fail rather than left to fail the future, so later stages still receive the
     * operation and the final step can log it.
     */
    protected <O extends Operation> CompletableFuture<O> handlePipeline(O operation,
                                                                        List<? extends Handler> beforeHandlers,
                                                                        List<? extends Handler> afterHandlers,
                                                                        Function<O, CompletableFuture<O>> coreOperation) {

        // Starting from an already completed future means that with no before-handlers the core
        // stage runs right away on the caller's operation.
        CompletableFuture<O> beforeChain = completedFuture(operation);
        // Each loop turn wraps the previous future, so with handlers A and B, B runs only after
        // A's future completes and sees A's changes.
        for (Handler handler : beforeHandlers) {
            // thenCompose lets a handler return its own asynchronous future instead of a plain
            // value.
            beforeChain = beforeChain.thenCompose(op -> {
                // The try block catches synchronous throws, including a ClassCastException from
                // dispatching a handler to the wrong operation type.
                try {
                    // Once any handler or failure marks the operation finished, the remaining
                    // before-handlers are skipped. For example, if A finishes the operation, B and
                    // the core step don't run.
                    return op.isFinished() ?
                            completedFuture(op) :
                            handlerOperationHandler(op, handler)
                                    .exceptionally(e -> op.fail(e));
                } catch (Throwable e) {
                    // A synchronous throw is recorded on the operation and passed on as a future,
                    // the same way an asynchronous failure is handled by exceptionally.
                    return op.failFuture(e);
                }
            });
        }

        // The core storage call is skipped when a before-handler has already finished the
        // operation, so a handler can supply or veto the result.
        CompletableFuture<O> coreChain = beforeChain.thenCompose(op -> {
            // A finished operation flows straight on to the after-handlers unchanged.
            if (op.isFinished())
                return completedFuture(op);
            else
                try {
                    // handle instead of thenApply lets the core stage pass a failure on as data:
                    // handleCoreStage records the exception on the operation.
                    return coreOperation.apply(op)
                            .handle((coreOp, ex) -> handleCoreStage(coreOp, ex, op));
                } catch (Exception e) {
                    // Only Exception is caught here, while the handler stages catch Throwable.
                    return op.failFuture(e);
                }
        });

        // The after-chain starts from the core result, whether the core step ran, was skipped or
        // failed.
        CompletableFuture<O> afterChain = coreChain;
        // After-handlers run in list order, each one seeing what the previous one left on the
        // operation.
        for (Handler handler : afterHandlers) {
            // There is no isFinished check here, so every after-handler runs even on a failed or
            // already finished operation.
            afterChain = afterChain.thenCompose(op -> {
                try {
                    // An asynchronous failure is folded into the operation so the next
                    // after-handler still runs.
                    return handlerOperationHandler(op, handler)
                            .exceptionally(e -> op.fail(e));
                } catch (Throwable e) {
                    // A synchronous throw here is also recorded on the operation instead of
                    // breaking the chain.
                    return op.failFuture(e);
                }
            });
        }

        // The returned future completes with the operation; it fails only if something outside
        // these guarded calls throws.
        return afterChain;
    }

    /**
     * Raw casts are needed because the handler lists are typed only as Handler, and the concrete
     * contract is picked from the operation's runtime class.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected <O extends Operation> CompletableFuture<O> handlerOperationHandler(O operation, Handler handler) {
        // The first matching instanceof wins; the handler is then cast to the matching contract,
        // and a handler of another contract type fails here with ClassCastException.
        if (operation instanceof ExistOperation) return ((ExistHandler) handler).handle((ExistOperation) operation);
        // Count operations go to the CountHandler contract.
        if (operation instanceof CountOperation) return ((CountHandler) handler).handle((CountOperation) operation);
        // The raw FindHandler cast drops the document type parameter, which the caller's generics
        // reinstate.
        if (operation instanceof FindOperation) return ((FindHandler) handler).handle((FindOperation) operation);
        if (operation instanceof SearchOperation) return ((SearchHandler) handler).handle((SearchOperation) operation);
        if (operation instanceof PagingOperation) return ((PagingHandler) handler).handle((PagingOperation) operation);
        // Write operations follow the same one-to-one mapping of operation type to handler
        // contract.
        if (operation instanceof CreateOperation) return ((CreateHandler) handler).handle((CreateOperation) operation);
        if (operation instanceof UpdateOperation) return ((UpdateHandler) handler).handle((UpdateOperation) operation);
        if (operation instanceof SaveOperation) return ((SaveHandler) handler).handle((SaveOperation) operation);
        // Unlink operations go to the UnlinkHandler contract.
        if (operation instanceof UnlinkOperation) return ((UnlinkHandler) handler).handle((UnlinkOperation) operation);
        if (operation instanceof DeleteHideOperation) return ((DeleteHideHandler) handler).handle((DeleteHideOperation) operation);
        // Delete and delete-hide map to separate contracts, so a handler registered for one never
        // sees the other.
        if (operation instanceof DeleteOperation) return ((DeleteHandler) handler).handle((DeleteOperation) operation);

        // Reached only for an operation type with no branch above; the message names the handler
        // class, not the operation.
        throw new UnsupportedOperationException(handler.getClass().getName() + " is not supported!");
    }

    /**
     * Ends every pipeline and is called from each public method's handle stage. It logs the
     * outcome with elapsed time and returns the operation, or throws when there is no operation to
     * carry the failure.
     */
    protected <O extends Operation> O handleOperationNonTransactional(O operation,
                                                                      Throwable e, long started,
                                                                      @NonNull UserContext outerContext) {
        // A failure can come two ways: the future itself failed (e), or the pipeline completed
        // with an exception stored on the operation. The future's exception takes precedence.
        Throwable ex = e != null ? e : operation.exception();
        // The origin is read from the outer context passed in by the caller, not from the
        // operation's context, which handlers may have replaced.
        final String origin = outerContext.getPropertyOrElse("_operation_origin", null);
        // Any failure, from whichever source, goes down the warn branch.
        if (ex != null) {
            // The guard skips the timing arithmetic and string building when warnings are
            // disabled.
            if (logger.isWarnEnabled()) {
                // When the future failed without an operation, the caller's context is the only
                // one left to log.
                final UserContext context = operation == null ? outerContext : operation.context();
                // Elapsed time uses the start returned by handleOperationStart, so it covers
                // handlers and core together.
                final long tookMillis = System.currentTimeMillis() - started;
                // Only toString of the exception goes into the one-line summary; the stack trace
                // is logged separately below for handler failures only.
                logger.warn("Failed {} of origin '{}' in '{}' millis for {} due to: {}", operation, origin, tookMillis, context, ex.toString());
                // Handler failures get a second warn line with the full stack trace, since they
                // come from pluggable code and not from storage.
                if (ex instanceof HandlerException) logger.warn(ex.getMessage(), ex);
            }

            // With no operation there is nothing to return, so the exception is rethrown. A
            // RuntimeException passes through unchanged and a checked Throwable is wrapped in
            // OperationException; either way, the outer handle stage turns it into a failed
            // future.
            if (operation == null)
                throw ex instanceof RuntimeException ?
                        (RuntimeException) ex :
                        new OperationException(ex.getMessage(), ex);

            // With an operation present, the exception is recorded again on it, and the caller's
            // resultOrThrowFail is what turns it into a thrown error.
            return operation.fail(ex);
        }
        // Success is logged at info level with the elapsed time, only when info logging is on.
        if (logger.isInfoEnabled()) {
            // Same timing base as the failure branch, so success and failure logs can be compared.
            final long tookMillis = System.currentTimeMillis() - started;
            // Here the operation's own context is logged, which reflects any changes handlers
            // made.
            logger.info("Finished {} of origin '{}' in '{}' millis for {}", operation, origin, tookMillis, operation.context());
        }
        // The same instance is returned, so the caller reads the result that the core step or
        // handlers put on it.
        return operation;
    }

    /**
     * Create, save, update, unlink, delete and deleteHide finish through this hook; at this level
     * it behaves exactly like the non-transactional one.
     */
    protected <O extends Operation> O handleOperationTransactional(O operation,
                                                                   Throwable e, long started,
                                                                   @NonNull UserContext outerContext) {
        // All logging and error rules are those of the non-transactional path.
        return handleOperationNonTransactional(operation, e, started, outerContext);
    }

    /**
     * Adapts the core future's (result, exception) pair back onto the operation.
     */
    protected <O extends Operation> O handleCoreStage(O operation, Throwable e, O backupOperation) {
        // When the core future failed, its value is null, so the operation that entered the core
        // stage is used in its place.
        O op = operation == null ? backupOperation : operation;
        // The exception is stored on the operation rather than rethrown, so after-handlers still
        // run and the final step sees the failure through operation.exception().
        if (e != null) op.fail(e);
        // The core stage always yields an operation instead of a failed future.
        return op;
    }

}
