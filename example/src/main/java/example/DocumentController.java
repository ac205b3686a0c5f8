/*
 * Maps HTTP calls under /{schema} to the storage registered for that schema. Each handler looks
 * the storage up by the path's schema name and passes a user context made from the request. Create
 * validates and converts the raw JSON body before storing. Find turns the expand and fields query
 * values into the storage's arguments. Paging passes filter, fulltext, sort and page values
 * straight through. Every handler returns the storage's CompletableFuture, so Micronaut answers
 * once that future completes.
 */
package example;

import io.micronaut.core.convert.ConversionContext;
import io.micronaut.core.annotation.Nullable;
import io.micronaut.http.HttpRequest;
import io.micronaut.http.annotation.Body;
import io.micronaut.http.annotation.Controller;
import io.micronaut.http.annotation.Delete;
import io.micronaut.http.annotation.Get;
import io.micronaut.http.annotation.Post;
import io.micronaut.http.annotation.QueryValue;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import sx.microservices.framework.http.RegistryHttpToUserContextConverter;
import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.service.DocumentMapper;
import sx.microservices.framework.service.registry.StorageRegistry;
import sx.microservices.framework.util.ExpandUtils;
import sx.microservices.registry.handlers.model.Field;
import sx.microservices.registry.handlers.model.Page;
import sx.microservices.registry.handlers.security.UserContext;

/**
 * Documents of any registered schema: create, find, page and hide.
 */
@Controller("/{schema}")
public class DocumentController {

    private final StorageRegistry storages;
    private final DocumentMapper mapper;
    private final RegistryHttpToUserContextConverter contexts;

    public DocumentController(StorageRegistry storages, DocumentMapper mapper,
                              RegistryHttpToUserContextConverter contexts) {
        this.storages = storages;
        this.mapper = mapper;
        this.contexts = contexts;
    }

    @Post
    public CompletableFuture<Document> create(HttpRequest<?> request, String schema, @Body String json) {
        // The body is validated and converted before the storage is looked up.
        Document document = mapper.validateAndConvert(json, Document.class, schema);
        return storages.findOrThrow(schema).create(document, context(request));
    }

    @Get("/{id}")
    public CompletableFuture<Document> find(HttpRequest<?> request, String schema, String id,
                                            @Nullable @QueryValue List<String> expand,
                                            @Nullable @QueryValue List<String> fields) {
        // An absent fields value stays null; a list such as [name, email] becomes
        // Field.include("name", "email"). The second argument is always passed as null.
        return storages.findOrThrow(schema).findOrThrow(id, null, ExpandUtils.getExpand(names(expand)),
                fields == null ? null : Field.include(fields.toArray(String[]::new)), context(request));
    }

    @Get
    public CompletableFuture<Page<Document>> paging(HttpRequest<?> request, String schema,
                                                    @Nullable @QueryValue String filter,
                                                    @Nullable @QueryValue String fulltext,
                                                    @Nullable @QueryValue String sort,
                                                    @Nullable @QueryValue Integer page,
                                                    @Nullable @QueryValue Integer perPage,
                                                    @Nullable @QueryValue List<String> expand) {
        // Null page, perPage, filter, fulltext and sort are handed on as null, and the field
        // selection argument is always null.
        return storages.findOrThrow(schema).paging(page, perPage, filter, fulltext, sort,
                ExpandUtils.getExpand(names(expand)), null, context(request));
    }

    @Delete("/{id}")
    public CompletableFuture<Boolean> hide(HttpRequest<?> request, String schema, String id) {
        return storages.findOrThrow(schema).deleteHide(id, context(request));
    }

    private UserContext context(HttpRequest<?> request) {
        // Optional.orElseThrow makes a missing context throw NoSuchElementException instead of
        // reaching storage without one.
        return contexts.convert(request, UserContext.class, ConversionContext.DEFAULT).orElseThrow();
    }

    private static List<String> names(@Nullable List<String> expand) {
        // An absent expand parameter becomes an empty list, so ExpandUtils.getExpand is never
        // given null.
        return expand == null ? List.of() : expand;
    }
}
