/*
 * Declares the asynchronous data-access contract for one entity type stored in an ArangoDB
 * collection that is tied to a schema and collection name. Most operations come in pairs: a
 * default overload passes a null transaction id (and null or fixed filter, limit or projection)
 * down to one abstract method that implementations supply. The single-result helpers
 * searchOneOrThrow, searchAny and searchOneOrElse are built only on the four-argument search and
 * post-process its list in a follow-up stage. The cursor helpers log, collect and stream take an
 * operation label and user context alongside an AQL cursor such as the one execute returns.
 */
package sx.microservices.framework.repository;

import com.arangodb.ArangoCursor;
import com.arangodb.model.AqlQueryOptions;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.slf4j.Logger;

import sx.microservices.framework.error.BusinessLogicException;
import sx.microservices.framework.error.NotFoundException;
import sx.microservices.framework.model.dao.Entity;
import sx.microservices.framework.model.dto.SaveWithStates;
import sx.microservices.framework.storage.query.filter.Rsql;
import sx.microservices.registry.handlers.model.Field;
import sx.microservices.registry.handlers.security.UserContext;

public interface Repository<T extends Entity> {

    @NonNull
    Class<T> type();

    @NonNull
    String schema();

    @NonNull
    String collection();

    <R> CompletableFuture<ArangoCursor<R>> execute(String query, Map<String, Object> variables, AqlQueryOptions options, Class<R> returnType, UserContext context);

    <D> ArangoCursor<D> log(ArangoCursor<D> cursor, Logger logger, String operation, @NonNull UserContext context);

    <D> ArangoCursor<D> log(ArangoCursor<D> cursor, String operation, @NonNull UserContext context);

    <D> List<D> collect(ArangoCursor<D> cursor, Logger logger, String operation, @NonNull UserContext context);

    <D> List<D> collect(ArangoCursor<D> cursor, String operation, @NonNull UserContext context);

    <D> Stream<D> stream(ArangoCursor<D> cursor, Logger logger, String operation, @NonNull UserContext context);


    <D> Stream<D> stream(ArangoCursor<D> cursor, String operation, @NonNull UserContext context);


    T deserializeFromMap(Map<String, Object> map);

    /**
     * The no-transaction overloads below all pass null for transactionId; what a null id means is
     * left to the implementing class.
     */
    default CompletableFuture<Boolean> exist(String id) {
        return this.exist(id, null);
    }

    CompletableFuture<Boolean> exist(String id, @Nullable String transactionId);

    /**
     * The cast to String selects count(String) rather than count(Rsql); a bare null would match
     * both overloads and not compile.
     */
    default CompletableFuture<Long> count() {
        return this.count((String) null);
    }

    CompletableFuture<Long> count(@Nullable String transactionId);

    default CompletableFuture<Long> count(@Nullable Rsql filter) {
        return this.count(filter, null);
    }

    @NonNull
    CompletableFuture<Long> count(@Nullable Rsql rsql, @Nullable String transactionId);


    default CompletableFuture<List<T>> findAll() {
        return this.findAll(null);
    }

    /**
     * Reuses search with no filter, limit or projection, so findAll and search share one
     * implementation path and differ only by the transaction id.
     */
    default CompletableFuture<List<T>> findAll(@Nullable String transactionId) {
        return this.search(null, null, null, transactionId);
    }

    default CompletableFuture<Optional<T>> find(String id) {
        return this.find(id, null);
    }

    CompletableFuture<Optional<T>> find(String id, @Nullable String transactionId);

    default CompletableFuture<List<T>> search() {
        return this.search(null, null, null, null);
    }

    default CompletableFuture<List<T>> search(@Nullable Rsql filter) {
        return this.search(filter, null, null, null);
    }

    default CompletableFuture<List<T>> search(@Nullable Rsql filter, @Nullable Integer limit) {
        return this.search(filter, limit, null, null);
    }

    default CompletableFuture<List<T>> search(@Nullable Rsql filter, @Nullable Integer limit, @Nullable Collection<Field> projection) {
        return this.search(filter, limit, projection, null);
    }

    /**
     * This abstract search is what every default search, findAll and single-result helper in this
     * interface ends up calling; a null filter, limit or projection is passed straight to the
     * implementation.
     */
    CompletableFuture<List<T>> search(@Nullable Rsql filter, @Nullable Integer limit, @Nullable Collection<Field> projection,
                                      @Nullable String transactionId);

    @NonNull
    default CompletableFuture<T> searchOneOrThrow(@Nullable Rsql filter, @Nullable Collection<Field> projection,
                                                  @Nullable String transactionId) {
        // A limit of 2 is enough to tell zero, one and many matches apart without loading every
        // match. The follow-up stage runs through thenApplyAsync on the default async executor,
        // and an exception thrown there completes the returned future exceptionally. The count in
        // the error message is the size of the returned list, so if the limit is honoured, three
        // matches are reported as 2.
        return this.search(filter, 2, projection, transactionId).thenApplyAsync((documents) -> {
            if (documents.isEmpty()) {
                // An empty result becomes NotFoundException carrying the schema name and the
                // filter.
                throw new NotFoundException("No '{}' documents found for '{}' RSQL", this.schema(), filter);
            } else if (documents.size() > 1) {
                throw new BusinessLogicException("Found '{}' documents '{}', expected 1", documents.size(), this.schema());
            } else {
                return documents.get(0);
            }
        });
    }

    @NonNull
    default CompletableFuture<T> searchOneOrThrow(@Nullable Rsql filter, @Nullable String transactionId) {
        return this.searchOneOrThrow(filter, null, transactionId);
    }

    @NonNull
    default CompletableFuture<Optional<T>> searchAny(@Nullable Rsql filter,
                                                     @Nullable Collection<Field> projection,
                                                     @Nullable String transactionId) {
        // Limit 1 asks for at most one document; an empty list maps to Optional.empty(), otherwise
        // the first element is wrapped.
        return this.search(filter, 1, projection, transactionId).thenApplyAsync((documents) ->
                documents.stream().findFirst());
    }

    @NonNull
    default CompletableFuture<Optional<T>> searchAny(@Nullable Rsql filter, @Nullable String transactionId) {
        return this.searchAny(filter, null, transactionId);
    }

    @NonNull
    default CompletableFuture<T> searchOneOrElse(@Nullable Rsql filter, @Nullable Collection<Field> projection,
                                                 @Nullable String transactionId, @NonNull Supplier<T> supplier) {
        // Same limit-2 check as searchOneOrThrow, but no match yields supplier.get() instead of an
        // error; the supplier is called only in that case and its result is returned as is,
        // without being saved.
        return this.search(filter, 2, projection, transactionId).thenApplyAsync((documents) -> {
            if (documents.isEmpty()) {
                return supplier.get();
            } else if (documents.size() > 1) {
                // More than one match is still an error here, so the supplier cannot hide an
                // ambiguous filter.
                throw new BusinessLogicException("Found '{}' documents of type '{}' while expecting 1 only!", documents.size(), this.schema());
            } else {
                return documents.get(0);
            }
        });
    }

    @NonNull
    default CompletableFuture<T> searchOneOrElse(@Nullable Rsql filter, @Nullable String transactionId, @NonNull Supplier<T> supplier) {
        return this.searchOneOrElse(filter, null, transactionId, supplier);
    }

    default CompletableFuture<Optional<T>> save(T t, @Nullable String transactionId) {
        // Wraps the single entity in a one-element list for the bulk save; List.of rejects a null
        // entity with NullPointerException before any call is made. An empty returned collection
        // gives Optional.empty().
        return this.save(List.of(t), transactionId).
                thenApply(r -> r.stream().findFirst());
    }

    default CompletableFuture<Optional<T>> save(T t) {
        return this.save(t, null);
    }

    CompletableFuture<Collection<T>> save(Collection<T> t, @Nullable String transactionId);

    CompletableFuture<List<SaveWithStates<T>>> saveWithStates(Collection<T> t, @Nullable String transactionId);

    CompletableFuture<List<SaveWithStates<T>>> updateWithStates(Collection<T> t, @Nullable String transactionId);

    default CompletableFuture<Collection<T>> save(Collection<T> t) {
        return this.save(t, null);
    }

    CompletableFuture<Optional<T>> create(T t, @Nullable String transactionId);

    default CompletableFuture<Optional<T>> create(T t) {
        return this.create(t, null);
    }

    CompletableFuture<Collection<T>> create(Collection<T> t, @Nullable String transactionId);

    default CompletableFuture<Collection<T>> create(Collection<T> t) {
        return this.create(t, null);
    }

    CompletableFuture<Optional<T>> update(T t, @Nullable String transactionId);

    default CompletableFuture<Optional<T>> update(T t) {
        return this.update(t, null);
    }

    CompletableFuture<Collection<T>> update(Collection<T> t, @Nullable String transactionId);

    default CompletableFuture<Collection<T>> update(Collection<T> t) {
        return this.update(t, null);
    }

    CompletableFuture<Boolean> delete(T t, @Nullable String transactionId);

    default CompletableFuture<Boolean> delete(T t) {
        return this.delete(t, null);
    }

    CompletableFuture<Boolean> delete(String id, @Nullable String transactionId);

    default CompletableFuture<Boolean> delete(String id) {
        return this.delete(id, null);
    }

    CompletableFuture<Boolean> delete(Collection<String> ids, @Nullable String transactionId);

    default CompletableFuture<Boolean> delete(Collection<String> ids) {
        return this.delete(ids, null);
    }

    CompletableFuture<Boolean> deleteAll(@Nullable String transactionId);

    default CompletableFuture<Boolean> deleteAll() {
        return this.deleteAll(null);
    }
}
