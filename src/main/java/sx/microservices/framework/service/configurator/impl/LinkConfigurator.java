/*
 * Keeps, per schema, the linked fields that other code reads through getLinks. configure fills the
 * entry from one of two sources: the link extractor applied to the Avro schema, or the linked
 * fields declared on the registered repository's Java type when the schema is synthetic or that
 * type is not Document itself. discard removes the entry. configure looks the repository up with
 * findOrThrow, so a repository must already be registered for the schema, and the order value is
 * derived from the repository phase.
 */
package sx.microservices.framework.service.configurator.impl;

import io.micronaut.core.annotation.NonNull;

import jakarta.inject.Inject;
import jakarta.inject.Named;
import jakarta.inject.Singleton;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.avro.Schema;
import org.slf4j.Logger;

import sx.microservices.framework.model.LinkedField;
import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.service.configurator.SchemaConfigurator;
import sx.microservices.framework.service.configurator.system.ConfiguratorPhase;
import sx.microservices.framework.service.registry.RepositoryRegistry;
import sx.microservices.framework.service.schema.SchemaExtractor;

import static io.micronaut.core.util.StringUtils.isEmpty;
import static java.lang.System.currentTimeMillis;
import static java.util.Collections.emptyList;
import static org.slf4j.LoggerFactory.getLogger;
import static sx.microservices.framework.util.BeanUtils.getBeanOriginal;
import static sx.microservices.framework.util.SchemaReflectionUtils.getDocumentLinks;
import static sx.microservices.framework.util.SchemaUtils.isSynthetic;

@Singleton
public class LinkConfigurator implements SchemaConfigurator {

    private final Logger logger = getLogger(getBeanOriginal(getClass()));

    /**
     * Keyed by lower-cased schema name, and each configure replaces the whole value. A concurrent
     * map lets getLinks read while schemas are being configured or discarded.
     */
    private final Map<String, Collection<LinkedField>> cache = new ConcurrentHashMap<>();
    private final RepositoryRegistry registry;
    private final SchemaExtractor<LinkedField> extractor;

    @Inject
    public LinkConfigurator(RepositoryRegistry registry,
                            @Named("link") SchemaExtractor<LinkedField> extractor) {
        this.registry = registry;
        this.extractor = extractor;
    }

    @Override
    public int getOrder() {
        return ConfiguratorPhase.REPOSITORY.after(10);
    }

    @Override
    public boolean support(@NonNull final Schema schema) {
        // Accepts every schema, so the link entry is rebuilt for each schema that reaches
        // configure.
        return true;
    }

    @NonNull
    public Collection<LinkedField> getLinks(String schemaName) {
        // A null or empty name gives an empty list, and so does a name never configured. The name
        // is lower-cased to match the keys, so "Order" finds the entry stored for "order".
        return isEmpty(schemaName) ? emptyList() : cache.getOrDefault(schemaName.toLowerCase(), emptyList());
    }

    @Override
    public void configure(@NonNull final Schema schema) {
        var schemaName = schema.getName();
        logger.trace("Configuring Links for schema '{}'", schemaName);
        var started = currentTimeMillis();

        var schemaKey = getKey(schema);
        // Throws when no repository is registered under the name, before the cache is written, so
        // the old entry stays unchanged.
        var repository = registry.findOrThrow(schema.getName());
        // Synthetic schemas, and repositories bound to a concrete Document subtype, take links
        // from the Java type. Plain Document repositories take links from the schema's own fields.
        if (isSynthetic(schema) || !Document.class.equals(repository.type())) {
            var linkedFields = getDocumentLinks(repository.type());
            cache.put(schemaKey, linkedFields);
        } else {
            var schemaFields = extractor.extract(schema);
            cache.put(schemaKey, schemaFields);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Links configured for '{}' schema and took '{}' millis", schemaName, currentTimeMillis() - started);
        }
    }

    @Override
    public void discard(@NonNull final Schema schema) {
        // Removing a key that was never configured is a no-op, so discarding an unknown schema is
        // harmless.
        var schemaKey = getKey(schema);
        cache.remove(schemaKey);
        logger.debug("Links discarded for '{}' schema", schema.getName());
    }

    private String getKey(Schema schema) {
        return schema.getName().toLowerCase();
    }
}
