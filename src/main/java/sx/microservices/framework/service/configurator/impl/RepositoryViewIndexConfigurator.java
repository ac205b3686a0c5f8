/*
 * Caches, per schema name, the view indexes of that schema plus an optional parent schema name,
 * and starts view creation for schema-backed repositories. setup covers the DocumentRepository
 * instances already in the registry, asking each for its view indexes and reading its "parent"
 * property from the SchemaManager. configure extracts view indexes and primary sorts from the
 * schema, caches the indexes with no parent, and asks the SchemaRepository to initialize the view.
 * getViewIndexes returns a schema's indexes followed by those of its chain of parents. Keys are
 * schema names exactly as given, with no case folding.
 */
package sx.microservices.framework.service.configurator.impl;

import com.arangodb.entity.arangosearch.PrimarySort;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;

import jakarta.inject.Inject;
import jakarta.inject.Named;
import jakarta.inject.Singleton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.avro.Schema;
import org.slf4j.Logger;

import sx.microservices.framework.config.repository.RegistryRepositoryConfig;
import sx.microservices.framework.repository.DocumentRepository;
import sx.microservices.framework.repository.SchemaRepository;
import sx.microservices.framework.repository.index.ViewIndex;
import sx.microservices.framework.service.configurator.SchemaConfigurator;
import sx.microservices.framework.service.configurator.system.ConfiguratorPhase;
import sx.microservices.framework.service.registry.RepositoryRegistry;
import sx.microservices.framework.service.schema.SchemaExtractor;
import sx.microservices.framework.service.schema.SchemaManager;

import static io.micronaut.core.util.CollectionUtils.isEmpty;
import static io.micronaut.core.util.CollectionUtils.isNotEmpty;
import static io.micronaut.core.util.StringUtils.isEmpty;
import static io.micronaut.core.util.StringUtils.isNotEmpty;
import static java.lang.System.currentTimeMillis;
import static java.util.Collections.emptyList;
import static org.slf4j.LoggerFactory.getLogger;
import static sx.microservices.framework.util.BeanUtils.getBeanOriginal;

@Singleton
public class RepositoryViewIndexConfigurator implements SchemaConfigurator {

    /**
     * Pairs a schema's view indexes with the name of its parent schema. A null or empty parent
     * means the chain ends here.
     */
    private static class View {
        private final Collection<ViewIndex> fields;
        private final String parent;

        public View(Collection<ViewIndex> fields, @Nullable String parent) {
            this.fields = fields;
            this.parent = parent;
        }

        public boolean haveParent() {
            return isNotEmpty(parent);
        }

        public Collection<ViewIndex> getFields() {
            return fields;
        }

        public String getParent() {
            return parent;
        }
    }

    private final Logger logger = getLogger(getBeanOriginal(getClass()));

    /**
     * setup keys entries by the repository's schema() value, configure by the schema's name.
     */
    private final Map<String, View> cache = new ConcurrentHashMap<>();
    private final RepositoryRegistry repositoryRegistry;
    private final SchemaExtractor<ViewIndex> viewIndexExtractor;
    private final SchemaExtractor<PrimarySort> primarySortExtractor;
    private final SchemaManager schemaManager;
    private final RegistryRepositoryConfig repositoryConfig;

    @Inject
    public RepositoryViewIndexConfigurator(RepositoryRegistry repositoryRegistry,
                                           @Named("viewIndex") SchemaExtractor<ViewIndex> viewIndexExtractor,
                                           @Named("primarySort") SchemaExtractor<PrimarySort> primarySortExtractor,
                                           SchemaManager schemaManager,
                                           RegistryRepositoryConfig repositoryConfig
    ) {
        this.repositoryRegistry = repositoryRegistry;
        this.viewIndexExtractor = viewIndexExtractor;
        this.primarySortExtractor = primarySortExtractor;
        this.schemaManager = schemaManager;
        this.repositoryConfig = repositoryConfig;
    }

    @Override
    public int getOrder() {
        return ConfiguratorPhase.REPOSITORY.after(10);
    }

    @Override
    public boolean support(@NonNull Schema schema) {
        return repositoryRegistry.find(schema.getName())
                .map(r -> r instanceof SchemaRepository).orElse(false);
    }

    @Override
    public void setup() {
        var started = currentTimeMillis();
        var registered = repositoryRegistry.registered();
        logger.trace("Setting up View for AOT Repositories '{}'", registered.size());
        // Only DocumentRepository instances can supply view indexes through setupIndexesView.
        // Other registered repositories get no cache entry.
        registered
                .stream()
                .filter(r -> r instanceof DocumentRepository)
                .forEach(r -> {
                    // Null when the SchemaManager has no such schema or the schema has no "parent"
                    // property.
                    var parent = getParent(r.schema());
                    var view = new View(((DocumentRepository) r).setupIndexesView(), parent);
                    cache.put(r.schema(), view);
                });
        if (logger.isDebugEnabled()) {
            logger.debug("Setup Views complete for '{}' AOT Repositories and took '{}' millis",
                    registered.size(), currentTimeMillis() - started);
        }
    }

    @Override
    public void configure(@NonNull Schema schema) {
        var started = currentTimeMillis();
        var schemaName = schema.getName();
        logger.trace("Configuring View for schema '{}'", schemaName);
        repositoryRegistry.find(schemaName)
                .filter(r -> r instanceof SchemaRepository)
                .ifPresent(repository -> {
                    var viewIndices = viewIndexExtractor.extract(schema);
                    var primarySorts = primarySortExtractor.extract(schema);
                    // Cached with a null parent, so a schema configured here contributes no parent
                    // chain. The entry is written before the view is initialized and whether or
                    // not it succeeds, so getViewIndexes returns these indexes even if the view
                    // fails.
                    cache.put(schemaName, new View(viewIndices, null));

                    // When both lists are empty no view is created, and the empty entry only
                    // shadows any indexes cached earlier.
                    if (isNotEmpty(viewIndices) || isNotEmpty(primarySorts)) {
                        // initializeView throws its driver errors at once; run it inside the future so
                        // that exceptionally below logs them as it does a failed future.
                        var viewIndexFuture = CompletableFuture.completedFuture((SchemaRepository) repository)
                                .thenCompose(r -> r.initializeView(viewIndices, primarySorts))
                                .thenAccept(r -> logger.info("View index configure for '{}' schema took '{}' millis", schemaName, currentTimeMillis() - started))
                                .exceptionally(e -> {
                                    logger.error("View index configure failed for '{}' schema after '{}' millis", schemaName, currentTimeMillis() - started, e);
                                    return null;
                                });
                        // In foreground mode configure waits for the view; otherwise it returns as
                        // soon as the work is started.
                        if (!repositoryConfig.getIndex().isViewInBackground()) {
                            viewIndexFuture.join();
                        }
                    }
                });
        if (logger.isDebugEnabled()) {
            logger.debug("View configured for '{}' schema and took '{}' millis", schemaName, currentTimeMillis() - started);
        }
    }

    @Override
    public void discard(@NonNull Schema schema) {
        var schemaName = schema.getName();
        // Only the cache entry is removed; the repository is not called, so any created view is
        // left as it is.
        cache.remove(schemaName);
        logger.debug("View discarded for '{}' schema", schemaName);
    }

    public Collection<ViewIndex> getViewIndexes(String schemaName) {
        // A null or empty name gives an empty list without touching the cache.
        return isEmpty(schemaName) ? emptyList() : getViewIndexHierarchy(schemaName);
    }


    /*
     * Collects the view indexes of the schema followed by those of its parents
     */
    private Collection<ViewIndex> getViewIndexHierarchy(String schemaName) {
        // Worked example: C has field c1 and parent P, P has p1, p2 and parent G, and G has g1 and
        // no parent. This gives [c1, p1, p2], then recursion on "G" returns [g1], for a result of
        // [c1, p1, p2, g1]. A parent missing from the cache ends the chain at that point. A child
        // with no parent returns its cached collection directly, without copying.
        if (isEmpty(schemaName)) return emptyList();
        View child = cache.get(schemaName);
        if (child == null) return emptyList();
        if (!child.haveParent()) return child.getFields();

        View parent = cache.get(child.getParent());
        if (parent == null) return child.getFields();
        List<ViewIndex> result = new ArrayList<>(
                child.getFields().size() + parent.getFields().size()
        );
        result.addAll(child.getFields());
        result.addAll(parent.getFields());
        // Recursion starts at the grandparent, treating it as the child, so each further level
        // appends its own fields and then those of its ancestors.
        var parentFieldLinks = getViewIndexHierarchy(parent.getParent());
        if (isEmpty(parentFieldLinks)) return result;
        result.addAll(parentFieldLinks);
        return result;
    }

    @Nullable
    private String getParent(String schemaName) {
        // The "parent" property is turned into text with toString, whatever type it was stored as.
        return schemaManager.getSchema(schemaName)
                .filter(s -> s.getObjectProp("parent") != null)
                .map(s -> s.getObjectProp("parent").toString()).orElse(null);
    }
}
