/*
 * Declares an asynchronous way to attach related data to documents, driven by a tree of requested
 * fields and a user context. The single-document form wraps the document in a one-element list,
 * calls the collection form, and unwraps the first result.
 */
package sx.microservices.framework.storage.expand;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.util.CollectionUtils;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import sx.microservices.framework.model.dao.Document;
import sx.microservices.registry.handlers.model.Field;
import sx.microservices.registry.handlers.security.UserContext;

public interface Expander {

    <T extends Document> CompletableFuture<Collection<T>> expand(Collection<T> documents,
                                                                 Collection<Field> expandFields,
                                                                 @NonNull UserContext context);

    default <T extends Document> CompletableFuture<T> expand(@NonNull T document,
                                                             Collection<Field> expandFields,
                                                             @NonNull UserContext context) {
        // A null or empty result falls back to the input document, so iterator().next() is never
        // called on an empty collection.
        return expand(List.of(document), expandFields, context).thenApply(r ->
                CollectionUtils.isEmpty(r) ? document : r.iterator().next());
    }

}
