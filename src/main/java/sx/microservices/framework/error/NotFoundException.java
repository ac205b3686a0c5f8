/*
 * Registry error reported as 404 Not Found, with factory methods that build the message from
 * documents, IDs and a schema name. The collection factories reduce to the single-item forms when
 * there is exactly one element, which gives the "with ID [id]" message. Larger collections give
 * one "with IDs" message that lists them all.
 */
package sx.microservices.framework.error;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.http.HttpStatus;

import java.util.Collection;
import java.util.List;

import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.util.DocumentUtils;
import sx.microservices.registry.handlers.error.RegistryException;

public class NotFoundException extends RegistryException {

    public NotFoundException(String formatter, Object... vars) {
        super(formatter, vars);
    }

    /**
     * The collection must hold at least one document, because the first element's schema names the
     * whole list, and next() has nothing to return on an empty collection.
     */
    public static <T extends Document> NotFoundException of(@NonNull Collection<T> documents) {
        if (documents.size() == 1) {
            return NotFoundException.of(documents.iterator().next());
        }
        final List<String> ids = DocumentUtils.getDocumentIds(documents);
        return NotFoundException.of(ids, documents.iterator().next().getSchema());
    }

    public static NotFoundException of(@NonNull Collection<String> ids, @NonNull String schema) {
        // For example, ids [a] with schema S gives "Not Found 'S' with ID [a]", while [a, b] puts
        // the collection's own text form into the "with IDs" message.
        return ids.size() == 1
                ? NotFoundException.of(ids.iterator().next(), schema)
                : new NotFoundException("Not Found '{}' with IDs {}", schema, ids);
    }

    public static NotFoundException of(@NonNull Document t) {
        return NotFoundException.of(t.getId(), t.getSchema());
    }

    public static NotFoundException of(@NonNull String id, @NonNull String schema) {
        return new NotFoundException("Not Found '{}' with ID [{}]", schema, id);
    }

    /**
     * Derives the schema name from the document class through DocumentUtils.asSchema, then uses
     * the same message as the string-schema form.
     */
    public static NotFoundException of(@NonNull String id, @NonNull Class<? extends Document> schemaType) {
        return new NotFoundException("Not Found '{}' with ID [{}]", DocumentUtils.asSchema(schemaType), id);
    }

    @Override
    @NonNull
    public HttpStatus status() {
        return HttpStatus.NOT_FOUND;
    }
}
