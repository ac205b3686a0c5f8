package sx.microservices.registry.handlers.contract.operation;

import java.util.Collection;

/**
 * An operation writing documents.
 *
 * @param <T> the document type
 */
public interface DocumentOperation<T> extends Operation<Collection<T>> {

    Collection<T> getDocuments();
}
