/*
 * Declares asynchronous queries over the documents linked to one parent, as selected by a
 * LinkFilter: counting, fetching one by id, paging and unpaged search. Each call takes the
 * caller's UserContext and returns a CompletableFuture. The two default methods only fill in
 * neutral arguments and delegate to the full overloads.
 */
package sx.microservices.framework.service.link;

import io.micronaut.core.annotation.NonNull;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import sx.microservices.framework.model.dao.Document;
import sx.microservices.registry.handlers.model.Field;
import sx.microservices.registry.handlers.model.Page;
import sx.microservices.registry.handlers.security.UserContext;

public interface LinkService {

    @NonNull
    default CompletableFuture<Long> count(LinkFilter linkFilter,
                                          @NonNull UserContext context) {
        // Delegates with an empty filter string in place of a caller filter.
        return count(linkFilter, "", context);
    }

    @NonNull
    CompletableFuture<Long> count(LinkFilter linkFilter,
                                  String filter,
                                  @NonNull UserContext context);

    /**
     * The result is an Optional, so a document with that id that is not linked is expected to come
     * back as an empty value; expand names the fields to resolve on the result.
     */
    @NonNull
    CompletableFuture<Optional<Document>> find(LinkFilter linkFilter,
                                               String id,
                                               Collection<Field> expand,
                                               @NonNull UserContext context);

    /**
     * page and perPage are boxed Integers, so callers may pass null; filter and sort are strings
     * applied to the linked documents.
     */
    @NonNull
    CompletableFuture<Page<Document>> paging(LinkFilter linkFilter,
                                             Integer page,
                                             Integer perPage,
                                             String filter,
                                             String sort,
                                             Collection<Field> expand,
                                             @NonNull UserContext context);

    @NonNull
    default CompletableFuture<List<Document>> search(LinkFilter linkFilter,
                                                     String filter,
                                                     @NonNull UserContext context) {
        // Delegates with an empty sort string and an empty expand list, keeping the caller's
        // filter.
        return search(linkFilter, filter, "", Collections.emptyList(), context);
    }

    @NonNull
    CompletableFuture<List<Document>> search(LinkFilter linkFilter,
                                             String filter,
                                             String sort,
                                             Collection<Field> expand,
                                             @NonNull UserContext context);

}
