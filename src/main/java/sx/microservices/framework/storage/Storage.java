package sx.microservices.framework.storage;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import sx.microservices.framework.error.BusinessLogicException;
import sx.microservices.framework.error.NotFoundException;
import sx.microservices.framework.model.dao.Document;
import sx.microservices.registry.handlers.model.Field;
import sx.microservices.registry.handlers.model.Page;
import sx.microservices.registry.handlers.security.UserContext;

/**
 * Data storage for database interactions
 *
 * @param <T> resource entity type
 */
public interface Storage<T extends Document> {

    /**
     * Check resources with filter/full text search exists
     *
     * @param filter   RSQL filter expression
     * @param fulltext fulltext filter
     * @param context  user context
     * @return true if any resource found by filter exists
     */
    @NonNull
    CompletableFuture<Boolean> exist(
        @Nullable String filter, @Nullable String fulltext, @NonNull UserContext context
    );

    /**
     * Check resources with filter exists
     *
     * @param filter  RSQL filter expression
     * @param context user context
     * @return true if any resource found by filter exists
     */
    @NonNull
    default CompletableFuture<Boolean> exist(@Nullable String filter, @NonNull UserContext context) {
        return exist(filter, null, context);
    }

    /**
     * Count resources by filter/full text search
     *
     * @param filter  RSQL filter expression
     * @param fulltext fulltext filter
     * @param context user context
     * @return resource count
     */
    @NonNull
    CompletableFuture<Long> count(@Nullable String filter, @Nullable String fulltext, @NonNull UserContext context);

    /**
     * Count resources by filter
     *
     * @param filter  RSQL filter expression
     * @param context user context
     * @return resource count
     */
    @NonNull
    default CompletableFuture<Long> count(@Nullable String filter, @NonNull UserContext context) {
        return count(filter, null, context);
    }

    /**
     * Count all resources
     *
     * @param context user context
     * @return resource count
     */
    @NonNull
    default CompletableFuture<Long> count(@NonNull UserContext context) {
        return count(null, null, context);
    }

    /**
     * Load resource by internal ID
     *
     * @param id       internal ID
     * @param filter   RSQL filter
     * @param expand   fields to expand
     * @param privates private fields to use
     * @param context  user context
     * @return resource or empty optional
     */
    @NonNull
    CompletableFuture<Optional<T>> find(
        @NonNull String id, @Nullable String filter, @Nullable Collection<Field> expand,
        @Nullable Collection<Field> privates, @NonNull UserContext context
    );

    /**
     * Load resource by internal ID
     *
     * @param id       internal ID
     * @param filter   RSQL filter
     * @param expand   fields to expand
     * @param context  user context
     * @return resource or empty optional
     */
    @NonNull
    default CompletableFuture<Optional<T>> find(
        @NonNull String id, @Nullable String filter, @Nullable Collection<Field> expand,
        @NonNull UserContext context
    ) {
        return find(id, filter, expand, null, context);
    }

    /**
     * Load resource by internal ID
     *
     * @param id      internal ID
     * @param filter  RSQL filter
     * @param context user context
     * @return resource or empty optional
     */
    @NonNull
    default CompletableFuture<Optional<T>> find(@NonNull String id, @Nullable String filter, @NonNull UserContext context) {
        return find(id, filter, null, null, context);
    }

    /**
     * Load resource by internal ID
     *
     * @param id      internal ID
     * @param context user context
     * @return resource or empty optional
     */
    @NonNull
    default CompletableFuture<Optional<T>> find(@NonNull String id, @NonNull UserContext context) {
        // Each shorter find overload passes null for every omitted argument down to the
        // five-argument find.
        return find(id, null, null, null, context);
    }

    /**
     * Load resource by internal ID
     *
     * @param id       internal ID
     * @param filter   RSQL filter
     * @param expand   fields to expand
     * @param privates private fields to use
     * @param context  user context
     * @return resource or fails with {@link NotFoundException}
     */
    @NonNull
    default CompletableFuture<T> findOrThrow(
        @NonNull String id, @Nullable String filter, @Nullable Collection<Field> expand,
        @Nullable Collection<Field> privates, @NonNull UserContext context
    ) {
        // An empty Optional becomes a NotFoundException built from the id and schema(). It is
        // thrown inside thenApply, so the returned future fails with it, wrapped in
        // CompletionException when joined, rather than throwing to the caller. A failure from find
        // itself passes through unchanged.
        return find(id, filter, expand, privates, context)
            .thenApply(o -> o.orElseThrow(() -> NotFoundException.of(id, schema())));
    }

    /**
     * Load resource by internal ID
     *
     * @param id      internal ID
     * @param filter  RSQL filter
     * @param expand  fields to expand
     * @param context user context
     * @return resource or fails with {@link NotFoundException}
     */
    @NonNull
    default CompletableFuture<T> findOrThrow(
        @NonNull String id, @Nullable String filter, @Nullable Collection<Field> expand,
        @NonNull UserContext context
    ) {
        return findOrThrow(id, filter, expand, null, context);
    }

    /**
     * Load resource by internal ID
     *
     * @param id      internal ID
     * @param filter  RSQL filter
     * @param context user context
     * @return resource or fails with {@link NotFoundException}
     */
    @NonNull
    default CompletableFuture<T> findOrThrow(
        @NonNull String id, @Nullable String filter, @NonNull UserContext context
    ) {
        return findOrThrow(id, filter, null, null, context);
    }

    /**
     * Load resource by internal ID
     *
     * @param id      internal ID
     * @param context user context
     * @return resource or fails with {@link NotFoundException}
     */
    @NonNull
    default CompletableFuture<T> findOrThrow(@NonNull String id, @NonNull UserContext context) {
        // Routes through the four-argument overload, which passes null privates; every shorter
        // findOrThrow ends in the same five-argument call.
        return findOrThrow(id, null, null, context);
    }

    /**
     * Fetch resources using pagination criteria
     *
     * @param page       page number, null {@code page}, {@code perPage} skips pagination
     * @param perPage    number of resources per page
     * @param filter     search RSQL filter string
     * @param fulltext   full text search RSQL string
     * @param sort       sort/out resources RSQL string
     * @param expand     fields to expand
     * @param privates   private fields to use
     * @param countTotal count total pages
     * @param context    user context
     * @return fetched resource page content
     */
    @NonNull
    CompletableFuture<Page<T>> paging(
        @Nullable Integer page, @Nullable Integer perPage, @Nullable String filter, @Nullable String fulltext,
        @Nullable String sort, @Nullable Collection<Field> expand, @Nullable Collection<Field> privates,
        boolean countTotal, @NonNull UserContext context
    );

    /**
     * Fetch resources using pagination criteria
     *
     * @param page     page number, null {@code page}, {@code perPage} skips pagination
     * @param perPage  number of resources per page
     * @param filter   search RSQL filter string
     * @param fulltext full text search RSQL string
     * @param sort     sort/out resources RSQL string
     * @param expand   fields to expand
     * @param privates private fields to use
     * @param context  user context
     * @return fetched resource page content
     */
    @NonNull
    default CompletableFuture<Page<T>> paging(
        @Nullable Integer page, @Nullable Integer perPage, @Nullable String filter, @Nullable String fulltext,
        @Nullable String sort, @Nullable Collection<Field> expand, @Nullable Collection<Field> privates,
        @NonNull UserContext context
    ) {
        // Every shorter paging overload passes countTotal as true, so totals are requested unless
        // the nine-argument form is called with false.
        return paging(page, perPage, filter, fulltext, sort, expand, privates, true, context);
    }

    /**
     * Fetch resources using pagination criteria
     *
     * @param page     page number, null {@code page}, {@code perPage} skips pagination
     * @param perPage  number of resources per page
     * @param filter   search RSQL filter string
     * @param fulltext full text search RSQL string
     * @param sort     sort/out resources RSQL string
     * @param expand   fields to expand
     * @param context  user context
     * @return fetched resource page content
     */
    @NonNull
    default CompletableFuture<Page<T>> paging(
        @Nullable Integer page, @Nullable Integer perPage, @Nullable String filter, @Nullable String fulltext,
        @Nullable String sort, @Nullable Collection<Field> expand, @NonNull UserContext context
    ) {
        return paging(page, perPage, filter, fulltext, sort, expand, null, true, context);
    }

    /**
     * Fetch resources using pagination criteria
     *
     * @param page     page number, null {@code page}, {@code perPage} skips pagination
     * @param perPage  number of resources per page
     * @param filter   search RSQL filter string
     * @param fulltext full text search RSQL string
     * @param context  user context
     * @return fetched resource page content
     */
    @NonNull
    default CompletableFuture<Page<T>> paging(
        @Nullable Integer page, @Nullable Integer perPage, @Nullable String filter, @Nullable String fulltext,
        @NonNull UserContext context
    ) {
        return paging(page, perPage, filter, fulltext, null, null, null, true, context);
    }

    /**
     * Fetch resources using pagination criteria
     *
     * @param page    page number, null {@code page}, {@code perPage} skips pagination
     * @param perPage number of resources per page
     * @param filter  search RSQL filter string
     * @param context user context
     * @return fetched resource page content
     */
    @NonNull
    default CompletableFuture<Page<T>> paging(
        @Nullable Integer page, @Nullable Integer perPage, @Nullable String filter, @NonNull UserContext context
    ) {
        return paging(page, perPage, filter, null, null, null, null, true, context);
    }

    /**
     * Fetch resources using pagination criteria
     *
     * @param page    page number, null {@code page}, {@code perPage} skips pagination
     * @param perPage number of resources per page
     * @param context user context
     * @return fetched resource page content
     */
    @NonNull
    default CompletableFuture<Page<T>> paging(
        @Nullable Integer page, @Nullable Integer perPage, @NonNull UserContext context
    ) {
        return paging(page, perPage, null, null, null, null, null, true, context);
    }

    /**
     * Search a number of resources using RSQL filer
     *
     * @param filter   RSQL filter mask
     * @param fulltext fulltext filter mask
     * @param sort     order query
     * @param limit    max number of resources to fetch
     * @param expand   fields to expand depending on a filer
     * @param privates non widely shared fields
     * @param context  user context
     * @return found resources
     */
    @NonNull
    CompletableFuture<List<T>> search(
        @Nullable String filter,
        @Nullable String fulltext,
        @Nullable String sort,
        @Nullable Integer limit,
        @Nullable Collection<Field> expand,
        @Nullable Collection<Field> privates,
        @NonNull UserContext context
    );

    /**
     * Search without private fields: passes null for privates and forwards the other arguments
     * unchanged.
     */
    @NonNull
    default CompletableFuture<List<T>> search(
        @Nullable String filter, @Nullable String fulltext, @Nullable String sort,
        @Nullable Integer limit, @Nullable Collection<Field> expand, @NonNull UserContext context
    ) {
        return search(filter, fulltext, sort, limit, expand, null, context);
    }

    /**
     * Search a number of resources using RSQL filer
     *
     * @param filter     RSQL filter mask
     * @param fulltext   fulltext filter mask
     * @param sort       order query
     * @param limit      max number of resources to fetch
     * @param context    user context
     * @return found resources
     */
    @NonNull
    default CompletableFuture<List<T>> search(
        @Nullable String filter, @Nullable String fulltext, @Nullable String sort,
        @Nullable Integer limit, @NonNull UserContext context
    ) {
        return search(filter, fulltext, sort, limit, null, null, context);
    }

    /**
     * Search a number of resources using RSQL filer
     *
     * @param filter     RSQL filter mask
     * @param fulltext   fulltext filter mask
     * @param limit      max number of resources to fetch
     * @param context    user context
     * @return found resources
     */
    @NonNull
    default CompletableFuture<List<T>> search(
        @Nullable String filter, @Nullable String fulltext, @Nullable Integer limit,
        @NonNull UserContext context
    ) {
        return search(filter, fulltext, null, limit, null, null, context);
    }

    /**
     * Search a number of resources using RSQL filer
     *
     * @param filter     RSQL filter mask
     * @param fulltext   fulltext filter mask
     * @param context    user context
     * @return found resources
     */
    @NonNull
    default CompletableFuture<List<T>> search(
        @Nullable String filter, @Nullable String fulltext, @NonNull UserContext context
    ) {
        return search(filter, fulltext, null, null, null, null, context);
    }

    /**
     * Search a number of resources using RSQL filer
     *
     * @param filter     RSQL filter mask
     * @param context    user context
     * @return found resources
     */
    @NonNull
    default CompletableFuture<List<T>> search(@Nullable String filter, @NonNull UserContext context) {
        return search(filter, null, null, null, null, null, context);
    }

    /**
     * Search a number of resources using RSQL filer
     *
     * @param context    user context
     * @return found resources
     */
    @NonNull
    default CompletableFuture<List<T>> search(@NonNull UserContext context) {
        // Every criterion is null, limit included, so this call itself puts no bound on the result
        // size.
        return search(null, null, null, null, null, null, context);
    }

    /**
     * Search object by filter. If nothing found throws exception
     *
     * @param filter   RSQL filter string
     * @param fulltext RSQL fulltext string
     * @param expand   fields to expand
     * @param privates private fields to use
     * @param context  user context
     * @return single found object or throws {@link NotFoundException} if empty
     */
    @NonNull
    default CompletableFuture<T> searchOneOrThrow(
        @Nullable String filter, @Nullable String fulltext, @Nullable Collection<Field> expand,
        @Nullable Collection<Field> privates, @NonNull UserContext context
    ) {
        // Limit 2 is the fewest rows that can reveal a second match; with limit 1 a duplicate
        // would pass unnoticed. The size in the error is therefore capped at 2: ten matching
        // documents still report '2'.
        return search(filter, fulltext, null, 2, expand, privates, context)
            .thenApplyAsync(documents -> {
                // thenApplyAsync is given no executor, so this check runs on CompletableFuture's
                // default async executor, not on the one the search used.
                if (documents.isEmpty()) {
                    // The message names the filter only, not the fulltext.
                    throw new NotFoundException("No '{}' documents found for '{}' RSQL", schema(), filter);
                }
                if (documents.size() > 1) {
                    throw new BusinessLogicException("Found '{}' documents '{}', expected 1", documents.size(), schema());
                }
                // Exactly one document remains at this point.
                return documents.get(0);
            });
    }

    /**
     * Search object by filter. If nothing found throws exception
     *
     * @param filter   RSQL filter string
     * @param fulltext RSQL fulltext string
     * @param context  user context
     * @return single found object or throws {@link NotFoundException} if empty
     */
    @NonNull
    default CompletableFuture<T> searchOneOrThrow(
        @Nullable String filter, @Nullable String fulltext, @NonNull UserContext context
    ) {
        return searchOneOrThrow(filter, fulltext, null, null, context);
    }

    /**
     * Search any object by filter
     *
     * @param filter   RSQL filter string
     * @param fulltext full text filter
     * @param expand   fields to expand
     * @param privates private fields to use
     * @param context  user context
     * @return first found object or empty optional if nothing found
     */
    @NonNull
    default CompletableFuture<Optional<T>> searchAny(
        @Nullable String filter, @Nullable String fulltext, @Nullable Collection<Field> expand,
        @Nullable Collection<Field> privates, @NonNull UserContext context
    ) {
        // Limit 1 because any match will do, and there is no uniqueness check. No sort is passed,
        // so this call does not fix which of several matches is returned.
        return search(filter, fulltext, null, 1, expand, privates, context)
            .thenApplyAsync(documents -> documents.stream().findFirst());
    }

    /**
     * Search any object by filter
     *
     * @param filter   RSQL filter string
     * @param fulltext full text filter
     * @param context  user context
     * @return first found object or empty optional if nothing found
     */
    @NonNull
    default CompletableFuture<Optional<T>> searchAny(
        @Nullable String filter, @Nullable String fulltext, @NonNull UserContext context
    ) {
        return searchAny(filter, fulltext, null, null, context);
    }

    /**
     * Search object by filter. If nothing found return parameter
     *
     * @param filter   RSQL filter string
     * @param fulltext full text filter
     * @param expand   fields to expand
     * @param privates private fields to use
     * @param context  user context
     * @param supplier of resource to return if original is missing
     * @return single found object or supplier result if missing
     */
    @NonNull
    default CompletableFuture<T> searchOneOrElse(
        @Nullable String filter, @Nullable String fulltext, @Nullable Collection<Field> expand,
        @Nullable Collection<Field> privates, @NonNull UserContext context,
        @NonNull Supplier<T> supplier
    ) {
        // Same two-row probe as searchOneOrThrow. An empty result falls back to the supplier, and
        // more than one match fails with BusinessLogicException.
        return search(filter, fulltext, null, 2, expand, privates, context)
            .thenApplyAsync(documents -> {
                if (documents.isEmpty()) {
                    // The supplier runs only when nothing matched, on the async stage's thread.
                    // Its result is returned as is and is not stored here, and a throw from it
                    // fails the future.
                    return supplier.get();
                }
                if (documents.size() > 1) {
                    throw new BusinessLogicException(
                        "Found '{}' documents of type '{}' while expecting 1 only!", documents.size(), schema()
                    );
                }
                return documents.get(0);
            });
    }

    /**
     * Search object by filter. If nothing found return parameter
     *
     * @param filter   RSQL filter string
     * @param fulltext full text filter
     * @param context  user context
     * @param supplier of resource to return if original is missing
     * @return single found object or supplier result if missing
     */
    @NonNull
    default CompletableFuture<T> searchOneOrElse(
        @Nullable String filter, @Nullable String fulltext, @NonNull UserContext context,
        @NonNull Supplier<T> supplier
    ) {
        return searchOneOrElse(filter, fulltext, null, null, context, supplier);
    }

    /**
     * Create a number of resources
     *
     * @param documents resources to create
     * @param context   user context
     * @return created resources
     */
    @NonNull
    CompletableFuture<Collection<T>> create(Collection<T> documents, @NonNull UserContext context);

    /**
     * Create a single resource
     *
     * @param document resource to create
     * @param context  user context
     * @return created resource
     */
    default CompletableFuture<T> create(@NonNull T document, @NonNull UserContext context) {
        // List.of rejects null, so a null document throws NullPointerException here, before any
        // future exists. The result is the first element of the returned collection, or null if
        // the storage returned none.
        return create(List.of(document), context)
            .thenApply(c -> c.stream().findFirst().orElse(null));
    }

    /**
     * Save a set of resources
     *
     * @param documents resources to save
     * @param context   user context
     * @return saved resources
     */
    @NonNull
    CompletableFuture<Collection<T>> save(Collection<T> documents, @NonNull UserContext context);

    /**
     * Save a single resource
     *
     * @param document resource to save
     * @param context  user context
     * @return saved resources
     */
    default CompletableFuture<T> save(@NonNull T document, @NonNull UserContext context) {
        // Same wrapping as single create: null input throws synchronously, and an empty result
        // yields null rather than a failure.
        return save(List.of(document), context)
            .thenApply(c -> c.stream().findFirst().orElse(null));
    }

    /**
     * Update a number of resources by internal ID
     *
     * @param documents resources to update
     * @param context   user context
     * @return updated resources
     */
    @NonNull
    CompletableFuture<Collection<T>> update(Collection<T> documents, @NonNull UserContext context);

    /**
     * Update a single resource by internal ID
     *
     * @param document resource to update
     * @param context  user context
     * @return updated resource
     */
    default CompletableFuture<T> update(@NonNull T document, @NonNull UserContext context) {
        // Same wrapping as single create and save; callers must handle a null result.
        return update(List.of(document), context)
            .thenApply(c -> c.stream().findFirst().orElse(null));
    }

    /**
     * Delete links of some document relations
     *
     * @param documents which relations must be removed
     * @param context   user context
     */
    @NonNull
    CompletableFuture<Collection<T>> unlink(Collection<T> documents, @NonNull UserContext context);

    /**
     * Delete links of some document relations
     *
     * @param document which relations must be removed
     * @param context  user context
     */
    @NonNull
    default CompletableFuture<Collection<T>> unlink(T document, @NonNull UserContext context) {
        // Unlike create, save and update, this returns the whole collection instead of unwrapping
        // the first element.
        return unlink(List.of(document), context);
    }

    /**
     * Hide a number of resources by internal IDs
     *
     * @param documentIds resources to hide by internal ID
     * @param context      user context
     */
    @NonNull
    CompletableFuture<Boolean> deleteHide(Collection<String> documentIds, @NonNull UserContext context);

    /**
     * Hide a single resources by internal ID
     *
     * @param id      resource internal ID
     * @param context user context
     */
    default CompletableFuture<Boolean> deleteHide(@NonNull String id, @NonNull UserContext context) {
        // List.of throws NullPointerException for a null id before the storage is called.
        return deleteHide(List.of(id), context);
    }

    /**
     * Delete a number of resources by internal IDs
     *
     * @param documentIds resources to remove by internal IDs
     * @param context     user context
     */
    @NonNull
    CompletableFuture<Boolean> delete(Collection<String> documentIds, @NonNull UserContext context);

    /**
     * Delete a single resources by internal ID
     *
     * @param id      resource internal ID
     * @param context user context
     */
    default CompletableFuture<Boolean> delete(@NonNull String id, @NonNull UserContext context) {
        // Same as deleteHide: a null id fails synchronously through List.of.
        return delete(List.of(id), context);
    }

    @NonNull
    Class<T> type();

    /**
     * Used as the type name in the NotFoundException and BusinessLogicException messages above.
     */
    @NonNull
    String schema();

    @NonNull
    String collection();

}
