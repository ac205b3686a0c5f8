/*
 * Attaches the link definitions configured for a document's schema to documents, storing them
 * under the expand key "___system_links". LinkConfigurator supplies the links for each schema
 * name. Documents whose schema has no links are left unchanged.
 */
package sx.microservices.framework.service.link;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.util.CollectionUtils;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sx.microservices.framework.model.LinkedField;
import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.service.configurator.impl.LinkConfigurator;
import sx.microservices.framework.util.BeanUtils;

@Singleton
public class LinkSupplier {

    private final Logger logger = LoggerFactory.getLogger(BeanUtils.getBeanOriginal(getClass()));

    private final LinkConfigurator configurator;

    @Inject
    public LinkSupplier(LinkConfigurator configurator) {
        this.configurator = configurator;
    }

    public void supply(@NonNull Collection<? extends Document> documents) {
        // A null or empty collection returns at once, which also keeps the iterator call below
        // from failing on an empty collection.
        if (CollectionUtils.isEmpty(documents)) {
            return;
        }
        // Only the first document's schema is looked up, and its links are set on every document,
        // so the collection is expected to hold a single schema.
        String schema = documents.stream().iterator().next().getSchema();
        logger.trace("Looking for links for '{}'", schema);
        Collection<LinkedField> links = configurator.getLinks(schema);
        if (CollectionUtils.isNotEmpty(links)) {
            logger.trace("Found '{}' links for '{}'", links.size(), schema);
            documents.forEach(d -> d.setExpand("___system_links", links));
        }
    }

    /**
     * Does the same lookup as the collection overload for one document and sets the links only on
     * it.
     */
    public void supply(@NonNull Document document) {
        String schema = document.getSchema();
        logger.trace("Looking for links for '{}'", schema);
        Collection<LinkedField> links = configurator.getLinks(schema);
        if (CollectionUtils.isNotEmpty(links)) {
            logger.trace("Found '{}' links for '{}'", links.size(), schema);
            document.setExpand("___system_links", links);
        }
    }
}
