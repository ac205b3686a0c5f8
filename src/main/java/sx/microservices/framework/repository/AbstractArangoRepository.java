/*
 * Maps entities of type T to documents in one ArangoDB collection and builds the collection's
 * setup when the repository is constructed. The constructor can create the collection, its
 * persistent and TTL indexes and a search view, in that order, from the overridable setup hooks.
 * Each hook's options are read when a write or delete is issued. The read and write methods call
 * the driver on the caller's thread and return futures that are already complete. Driver failures
 * are rethrown through ArangoUtils.getDbException. serialize and deserialize move the entity's id
 * into the document key and back, and do the same for an edge's endpoints.
 */
package sx.microservices.framework.repository;

import com.arangodb.ArangoCollection;
import com.arangodb.ArangoCursor;
import com.arangodb.ArangoDBException;
import com.arangodb.ArangoDatabase;
import com.arangodb.ArangoSearch;
import com.arangodb.entity.BaseDocument;
import com.arangodb.entity.CollectionEntity;
import com.arangodb.entity.DocumentCreateEntity;
import com.arangodb.entity.DocumentDeleteEntity;
import com.arangodb.entity.DocumentUpdateEntity;
import com.arangodb.entity.ErrorEntity;
import com.arangodb.entity.IndexEntity;
import com.arangodb.entity.MultiDocumentEntity;
import com.arangodb.entity.arangosearch.ArangoSearchPropertiesEntity;
import com.arangodb.entity.arangosearch.CollectionLink;
import com.arangodb.entity.arangosearch.FieldLink;
import com.arangodb.entity.arangosearch.PrimarySort;
import com.arangodb.model.AqlQueryOptions;
import com.arangodb.model.CollectionCountOptions;
import com.arangodb.model.CollectionCreateOptions;
import com.arangodb.model.CollectionTruncateOptions;
import com.arangodb.model.DocumentCreateOptions;
import com.arangodb.model.DocumentDeleteOptions;
import com.arangodb.model.DocumentExistsOptions;
import com.arangodb.model.DocumentReadOptions;
import com.arangodb.model.DocumentUpdateOptions;
import com.arangodb.model.PersistentIndexOptions;
import com.arangodb.model.TtlIndexOptions;
import com.arangodb.model.arangosearch.ArangoSearchCreateOptions;
import com.arangodb.model.arangosearch.ArangoSearchPropertiesOptions;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.micronaut.configuration.arango.ArangoClient;
import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;
import io.micronaut.core.util.CollectionUtils;
import io.micronaut.core.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sx.microservices.framework.config.Executors;
import sx.microservices.framework.config.context.RepositoryContext;
import sx.microservices.framework.config.database.RegistryDatabaseConfig;
import sx.microservices.framework.config.repository.RegistryRepositoryConfig;
import sx.microservices.framework.error.ConvertException;
import sx.microservices.framework.error.DatabaseConstraintException;
import sx.microservices.framework.error.DatabaseException;
import sx.microservices.framework.model.dao.Entity;
import sx.microservices.framework.model.dao.EntityEdge;
import sx.microservices.framework.model.dto.SaveWithStates;
import sx.microservices.framework.repository.index.Index;
import sx.microservices.framework.repository.index.PersistentIndex;
import sx.microservices.framework.repository.index.TTLIndex;
import sx.microservices.framework.repository.index.ViewIndex;
import sx.microservices.framework.storage.query.Query;
import sx.microservices.framework.storage.query.filter.FilterParser;
import sx.microservices.framework.storage.query.filter.Rsql;
import sx.microservices.framework.storage.query.result.ResultParser;
import sx.microservices.framework.util.ArangoUtils;
import sx.microservices.framework.util.BeanUtils;
import sx.microservices.framework.util.DocumentUtils;
import sx.microservices.framework.util.FileUtils;
import sx.microservices.registry.handlers.error.RegistryException;
import sx.microservices.registry.handlers.model.Field;
import sx.microservices.registry.handlers.security.UserContext;

/**
 * Subclasses pass in the entity class, the schema name and the collection name. No method here
 * hands work to another thread, so a caller that chains on a returned future continues on its own
 * thread.
 */
abstract class AbstractArangoRepository<T extends Entity> implements Repository<T> {

    /**
     * The default projection for search when no fields are requested, so results leave out _id and
     * _rev. List.copyOf keeps it immutable because the constant is shared by every instance.
     */
    private static final Collection<Field> EXCLUDE_SYSTEM_FIELDS = java.util.List.copyOf(Field.exclude("_id", "_rev"));

    /**
     * The logger is keyed on the runtime class, passed through BeanUtils.getBeanOriginal, rather
     * than on this abstract class. Log lines therefore name the concrete repository.
     */
    protected final Logger log = LoggerFactory.getLogger(BeanUtils.getBeanOriginal(getClass()));
    private final Class<T> type;
    /**
     * The raw collection name as given to the constructor. collection() returns it, it is used in
     * the view link and view name, and it is concatenated directly into the count and search AQL
     * text.
     */
    private final String collectionName;
    private final String schema;
    protected final ObjectMapper mapper;
    protected final Executors executors;
    protected final ArangoClient client;
    /**
     * Fetched once from client.db() in the constructor. All later document and index calls go
     * through getCollection() to reach it.
     */
    protected final ArangoCollection collection;
    protected final RegistryRepositoryConfig config;
    protected final RegistryDatabaseConfig databaseConfig;
    protected final FilterParser filterParser;
    protected final ResultParser resultParser;
    /**
     * Fixed once in the constructor from setupCollectionOptions. serialize rejects malformed ids
     * only when this is true.
     */
    protected final boolean allowUserKeys;
    private final String saveWithStatesQuery;
    private final String updateWithStatesQuery;

    /**
     * The setup steps run in a fixed order: collection, key policy, indexes, view, AQL texts.
     * Indexes and views need the collection to exist, which is why collection creation is joined
     * first. The setup hooks are called from here, so they run before any subclass field
     * initializer. An override must therefore not read subclass instance state.
     */
    AbstractArangoRepository(ArangoClient client,
                             RepositoryContext context,
                             Class<T> type,
                             String schema,
                             String collection) {
        this.config = context.getConfig();
        this.databaseConfig = context.getDatabaseConfig();
        this.mapper = context.getMapper();
        this.executors = context.getExecutors();
        this.filterParser = context.getFilterParser();
        this.resultParser = context.getResultParser();

        this.client = client;
        this.type = type;
        this.collection = client.db().collection(collection);
        this.collectionName = collection;
        this.schema = schema;
        //register default collection if allowed
        if (config.getCollection().isAutoCreate()) {
            // initializeCollection does its work before it returns, so join only unwraps an
            // already completed true. A failure surfaces as an exception from the call itself.
            initializeCollection().join();
        }
        //check if user can set own ID's
        CollectionCreateOptions options = setupCollectionOptions();
        // The || chain is evaluated left to right, so each getter is only reached when the one
        // before it is non-null. For example, no options gives true. Key options with
        // allowUserKeys set to false give false.
        allowUserKeys = options == null ||
                options.getKeyOptions() == null ||
                options.getKeyOptions().getAllowUserKeys() == null ||
                options.getKeyOptions().getAllowUserKeys();

        //register default index if allowed
        if (config.getIndex().isAutoCreate()) {
            // initializeIndexes also finishes before it returns, so leaving out join here does not
            // defer the work. In background mode the difference comes from each index being marked
            // inBackground inside initializeIndexes.
            CompletableFuture<Boolean> indexFuture = initializeIndexes();
            if (!config.getIndex().isCustomInBackground()) {
                indexFuture.join();
            }
        }

        //register ViewIndices
        if (config.getIndex().isAutoCreateView()) {
            // The future is built with exceptionally, so a failure that completes it exceptionally
            // is logged and turned into null. The join below then does not throw for that case.
            CompletableFuture<Void> viewFuture = initializeViewIndexes();
            if (!config.getIndex().isViewInBackground()) {
                viewFuture.join();
            }
        }

        // Loaded after index and view setup. A missing resource therefore only fails construction
        // once the database setup has already run.
        saveWithStatesQuery = FileUtils.getAqlFromResources("aql/core/SaveWithStatesQuery.aql");
        updateWithStatesQuery = FileUtils.getAqlFromResources("aql/core/UpdateWithStatesQuery.aql");
    }

    /**
     * Default is no persistent indexes. Subclasses override this to declare theirs, and the
     * constructor reads the result when index auto-creation is on.
     */
    @NonNull
    public Collection<PersistentIndex> setupIndexesPersistent() {
        return Collections.emptyList();
    }

    @NonNull
    public Collection<TTLIndex> setupIndexesTTL() {
        return Collections.emptyList();
    }

    @NonNull
    public Collection<ViewIndex> setupIndexesView() {
        return Collections.emptyList();
    }

    @NonNull
    public Collection<PrimarySort> setupViewPrimarySort() {
        return Collections.emptySet();
    }

    /**
     * Null means driver defaults. The same result also decides allowUserKeys and the effective
     * shard count, so it should be the same on every call.
     */
    protected CollectionCreateOptions setupCollectionOptions() {
        return null;
    }

    /**
     * When a transaction id is given, the create path sets streamTransactionId on whatever object
     * this returns. An override should therefore hand back a new instance per call rather than a
     * shared one.
     */
    protected DocumentCreateOptions setupCreateOptions() {
        return null;
    }

    /**
     * Null means driver defaults for update. With a transaction, the returned object is given the
     * transaction id, as for create.
     */
    protected DocumentUpdateOptions setupUpdateOptions() {
        return null;
    }

    /**
     * Used only by save for the documents it inserts, in place of setupCreateOptions.
     */
    protected DocumentCreateOptions setupSaveCreateOptions() {
        return null;
    }

    /**
     * Used only by save for the documents it found and updates, in place of setupUpdateOptions.
     */
    protected DocumentUpdateOptions setupSaveUpdateOptions() {
        return null;
    }

    /**
     * Shared by the single and multi-id delete. With a transaction, the returned object is given
     * the transaction id.
     */
    protected DocumentDeleteOptions setupDeleteOptions() {
        return null;
    }

    @NonNull
    @Override
    public final Class<T> type() {
        return type;
    }

    @NonNull
    @Override
    public final String schema() {
        return schema;
    }

    @NonNull
    @Override
    public final String collection() {
        return collectionName;
    }

    /**
     * Final, so every document and index operation here works on the handle fetched in the
     * constructor.
     */
    protected final ArangoCollection getCollection() {
        return collection;
    }

    /**
     * Asks the client for the database on each call. The AQL-based methods run through this.
     */
    ArangoDatabase db() {
        return client.db();
    }

    /**
     * Runs on the calling thread and returns a future that is already complete, or throws. The
     * IllegalStateException thrown for an empty id is caught by the catch below as well and
     * converted like any driver error.
     */
    private CompletableFuture<Boolean> initializeCollection() {
        try {
            boolean isExist = getCollection().exists();
            if (isExist) {
                log.trace("Existing collection '{}', skipping creation...", collection());
                return CompletableFuture.completedFuture(true);
            } else {
                log.debug("Creating collection '{}'...", collection());
                CollectionEntity createdCollection = getCollection().create(setupCollectionOptions());
                if (StringUtils.isNotEmpty(createdCollection.getId())) {
                    log.info("Created collection '{}'", collection());
                    return CompletableFuture.completedFuture(true);
                } else {
                    log.error("Creating collection ERROR for '{}' collection!", collection());
                    throw new IllegalStateException("Can not create collection: " + collection());
                }
            }
        } catch (Exception e) {
            DatabaseException ex = ArangoUtils.getDbException(e, java.util.List.of(collection()));
            // When ArangoUtils classifies the failure as a constraint error, the collection is
            // counted as present and setup continues instead of failing the constructor.
            if (ex instanceof DatabaseConstraintException) {
                return CompletableFuture.completedFuture(true);
            }
            throw ex;
        }
    }

    /**
     * Skips view work when neither fields nor sorts are declared. Sorts declared without fields
     * still reach initializeView, which then returns true without touching the view.
     */
    private CompletableFuture<Void> initializeViewIndexes() {
        Collection<ViewIndex> viewIndices = setupIndexesView();
        Collection<PrimarySort> primarySorts = setupViewPrimarySort();
        if (CollectionUtils.isEmpty(viewIndices) && CollectionUtils.isEmpty(primarySorts)) {
            return CompletableFuture.completedFuture(null);
        }
        // The start time is captured once so the success and failure log lines both report the
        // time elapsed since view setup began.
        long startedView = System.currentTimeMillis();
        return initializeView(viewIndices, primarySorts).thenAccept(
                r -> log.info(
                        "View index configure for '{}' schema took '{}' millis",
                        schema,
                        System.currentTimeMillis() - startedView
                )
        ).exceptionally(e -> {
            // Reached only when the future from initializeView completes exceptionally. The null
            // result lets a constructor join succeed.
            log.error(
                    "View index configure failed for '{}' schema after '{}' millis",
                    schema,
                    System.currentTimeMillis() - startedView
            );
            return null;
        });
    }

    /**
     * Not final, so a subclass can change which indexes are passed to the final initializeIndexes.
     * The persistent and TTL lists are merged into a single list so they are matched and created
     * in one pass.
     */
    protected CompletableFuture<Boolean> initializeIndexes() {
        Collection<PersistentIndex> persistentIndexes = new ArrayList<>(setupIndexesPersistent());
        Collection<TTLIndex> ttlIndices = setupIndexesTTL();
        java.util.List<Index> indices = Stream.concat(
                persistentIndexes.stream(),
                ttlIndices.stream()
        ).collect(Collectors.toList());
        return initializeIndexes(indices);
    }

    /**
     * Gives 1 unless clustering is enabled and the collection options set a shard count. For
     * example, cluster on with 3 shards gives 3, and cluster off with 3 shards gives 1.
     */
    private int getActualShardNumberForConfiguration() {
        CollectionCreateOptions options = setupCollectionOptions();
        return databaseConfig.isClusterEnabled() && options != null && options.getNumberOfShards() != null ?
                options.getNumberOfShards() : 1;
    }

    /**
     * With more than one shard, unique persistent indexes are dropped with a warning. Example: 3
     * shards and {unique A, plain B} give {B}. An empty or null input yields an empty set. A
     * single shard returns the input unchanged.
     */
    private Collection<? extends Index> filterUniqueIndexesByShards(Collection<? extends Index> indexes) {
        if (CollectionUtils.isEmpty(indexes)) {
            return Collections.emptySet();
        }
        int actualNumberOfShards = getActualShardNumberForConfiguration();
        if (actualNumberOfShards == 1) {
            return indexes;
        }
        return indexes.stream().filter(i -> {
            if (i instanceof PersistentIndex && ((PersistentIndex) i).isUnique()) {
                log.warn(
                        "Unique indexes are not allowed in current collection configuration " +
                                "due to '{}' number of shards for '{}' collection",
                        actualNumberOfShards,
                        collectionName
                );
                return false;
            }
            return true;
        }).collect(Collectors.toSet());
    }

    /**
     * Index init logic is based on index fields, if fields are the same index creation is skipped
     */
    public final CompletableFuture<Boolean> initializeIndexes(@NonNull Collection<? extends Index> indexes) {
        // Unique indexes that the shard count rules out are removed before any comparison, so they
        // are neither created nor counted as missing.
        Collection<? extends Index> actualIndexes = filterUniqueIndexesByShards(indexes);
        if (CollectionUtils.isEmpty(actualIndexes)) {
            return CompletableFuture.completedFuture(true);
        }
        if (config.getIndex().isCustomInBackground()) {
            // The background flag is set before the indexes are compared and created, so any index
            // created below carries it.
            indexes.forEach(p -> p.inBackground(true));
        }
        try {
            //get existence indexes
            Collection<IndexEntity> existIndexes = getCollection().getIndexes();

            //prepare lists before actual creation
            java.util.List<IndexEntity> removeIndexes = new ArrayList<>();
            java.util.List<Index> createIndexes = new ArrayList<>();

            // An existing index matches when it has the same type and contains the same fields,
            // an identical one first. An existing index identical to another given index is never
            // taken. A match that differs otherwise is dropped and recreated, a missing one is
            // created, and existing indexes not in the given set are left untouched.
            for (Index index : actualIndexes) {
                Optional<IndexEntity> sameFieldIndex = existIndexes.stream()
                        .filter(i -> i.getType() == index.getType())
                        .filter(index::sameFields)
                        .filter(i -> index.same(i) || actualIndexes.stream().noneMatch(other -> other.same(i)))
                        .min(Comparator.comparing(i -> !index.same(i)));
                // Example: a given persistent index on [a, b] that differs from the existing
                // persistent index on [a, b] puts the old one in the removal list and the given
                // one in the creation list. An identical match adds nothing.
                sameFieldIndex.ifPresent(i -> {
                    if (!index.same(i)) {
                        removeIndexes.add(i);
                        createIndexes.add(index);
                    }
                });
                if (sameFieldIndex.isEmpty()) {
                    createIndexes.add(index);
                }
            }
            //check if there is nothing to create
            if (createIndexes.isEmpty()) {
                return CompletableFuture.completedFuture(true);
            }
            //now get the collection and optimize
            ArangoCollection col = getCollection();
            // Each outdated index is deleted before any creation starts, so its replacement on the
            // same fields is ensured after the old one is gone.
            if (CollectionUtils.isNotEmpty(removeIndexes)) {
                for (IndexEntity index : removeIndexes) {
                    col.deleteIndex(index.getId());
                }
                log.info("Awaiting '{}' indexes removal for '{}' for recreation...", removeIndexes.size(), collection());
            }

            log.debug("Creating indexes for collection '{}' with indexes: {}...", collection(), createIndexes);
            // allOk starts true and becomes false when any created index reports an empty id after
            // its ensure call.
            boolean allOk = true;
            for (Index index : createIndexes) {
                switch (index.getType()) {
                    case persistent: {
                        getCollection().ensurePersistentIndex(
                                index.getFields(),
                                (PersistentIndexOptions) index.getOptions().orElse(null)
                        );
                        break;
                    }
                    case ttl: {
                        getCollection().ensureTtlIndex(
                                index.getFields(),
                                (TtlIndexOptions) index.getOptions().orElse(null)
                        );
                        break;
                    }
                    default:
                        // Only persistent and TTL are handled. Any other type throws, which the
                        // catch below converts, and indexes ensured earlier in the loop remain in
                        // place.
                        throw new UnsupportedOperationException(index.getType() + " index creation is not supported");
                }
                log.info("Created '{}' index with ID '{}' for fields '{}' in collection '{}'",
                        index.getType(), index.getId(), index.getFields(), collection());
                allOk = allOk && StringUtils.isNotEmpty(index.getId());
            }

            return CompletableFuture.completedFuture(allOk);
        } catch (Exception e) {
            // Only the message is logged here. The converted exception carries the failure on to
            // the caller, or to the constructor.
            log.error(e.getMessage());
            throw ArangoUtils.getDbException(e);
        }
    }

    /**
     * Each ViewIndex becomes a FieldLink chain, and chains that share a root name are merged. A
     * missing view is created. An existing view is compared by canonical strings: different
     * primary sorts cause a drop and recreate, different links cause a properties update, and no
     * difference leaves the view as it is.
     */
    public final CompletableFuture<Boolean> initializeView(Collection<ViewIndex> viewIndices, Collection<PrimarySort> primarySorts) {
        //first check if present index configuration
        if (CollectionUtils.isEmpty(viewIndices)) {
            return CompletableFuture.completedFuture(true);
        }

        //get fields
        java.util.List<FieldLink> fieldLinksRaw = viewIndices.stream()
                .map(this::translateViewIndexToFieldLink)
                .collect(Collectors.toList());
        // Example: "address.city" and "address.zip" become a single "address" link with two
        // children, instead of two links that both name address.
        Collection<FieldLink> newFieldLinks = getGroupedFieldLinks(fieldLinksRaw);

        //setup view
        String viewName = ArangoUtils.getViewName(collectionName);
        ArangoSearch view = client.db().arangoSearch(viewName);
        // The existence check sits outside the try, so a driver error here reaches the caller
        // without getDbException conversion.
        boolean exists = view.exists();
        try {
            if (!exists) {
                log.debug(
                        "Creating View '{}' with {} links and {} sorts...",
                        viewName, viewIndices.size(), primarySorts.size()
                );
                view.create(getViewCreateOptions(newFieldLinks, primarySorts));
                log.info(
                        "Created View '{}' with {} links and {} sorts",
                        viewName, viewIndices.size(), primarySorts.size()
                );
                return CompletableFuture.completedFuture(true);
            }

            ArangoSearchPropertiesEntity properties = view.getProperties();
            // Only the first collection link's fields are compared. Views built here carry a
            // single link, the one for this collection.
            Collection<FieldLink> indexes = properties.getLinks().stream()
                    .map(CollectionLink::getFields)
                    .findFirst()
                    .orElse(Collections.emptyList());
            boolean sortsEqual = arePrimarySortsEqual(
                    properties.getPrimarySort(),
                    primarySorts
            );
            boolean indexesEqual = areViewIndexesEqual(indexes, newFieldLinks);
            if (sortsEqual && indexesEqual) {
                log.trace(
                        "View '{}' Primary Sort {} are up-to-date and links {} are up-to-date",
                        viewName, primarySorts.size(), viewIndices.size()
                );
                return CompletableFuture.completedFuture(true);
            }

            // An ArangoSearch view's primary sort is fixed when the view is created and cannot be
            // changed through a properties update. A sort change therefore drops the view and
            // builds it again.
            if (!sortsEqual) {
                log.info(
                        "Recreating View '{}' with {} links and {} sorts...",
                        viewName, viewIndices.size(), primarySorts.size()
                );
                view.drop();
                view.create(getViewCreateOptions(newFieldLinks, primarySorts));
                log.info(
                        "Recreated View '{}' with {} links and {} sorts",
                        viewName, viewIndices.size(), primarySorts.size()
                );
                return CompletableFuture.completedFuture(true);
            }

            // Reached only when the sorts match but the links differ. Only this collection's new
            // link is sent, leaving the primary sort as it is.
            ArangoSearchPropertiesOptions options = new ArangoSearchPropertiesOptions()
                    .link(getViewCollectionLink(newFieldLinks));
            log.info(
                    "Updating View '{}' with {} links and {} sorts...",
                    viewName, viewIndices.size(), primarySorts.size()
            );
            view.updateProperties(options);
            log.info(
                    "Updated View '{}' properties with {} links and {} sorts",
                    viewName, viewIndices.size(), primarySorts.size()
            );
            return CompletableFuture.completedFuture(true);
        } catch (Exception e) {
            log.error(e.getMessage());
            throw ArangoUtils.getDbException(e);
        }
    }

    /**
     * Used both for first creation and for recreation, so a dropped view comes back with the same
     * sorts and link.
     */
    private ArangoSearchCreateOptions getViewCreateOptions(Collection<FieldLink> fieldLinks,
                                                           Collection<PrimarySort> primarySorts) {
        return new ArangoSearchCreateOptions()
                .primarySort(primarySorts.toArray(PrimarySort[]::new))
                .link(getViewCollectionLink(fieldLinks));
    }

    /**
     * The identity analyzer is set on the link itself. Per-field analyzers from
     * translateViewIndexToFieldLink are set on the deepest field of each path.
     */
    private CollectionLink getViewCollectionLink(Collection<FieldLink> fieldLinks) {
        return CollectionLink.on(collectionName)
                .analyzers(ViewIndex.ViewAnalyzer.IDENTITY.getText()).fields(fieldLinks.toArray(FieldLink[]::new));
    }

    /**
     * Compares the two sort sets through canonical strings, so their order does not matter.
     */
    private boolean arePrimarySortsEqual(Collection<PrimarySort> current, Collection<PrimarySort> updated) {
        String currentAsStr = getPrimarySortAsString(current);
        String updatedAsStr = getPrimarySortAsString(updated);
        return currentAsStr.equals(updatedAsStr);
    }

    /**
     * Each sort becomes its field name plus its ascending flag, and a null flag counts as false.
     * The pieces are sorted and joined with no separator. Example: name ascending and age
     * descending give "agefalsenametrue". An empty or null set gives "".
     */
    private String getPrimarySortAsString(Collection<PrimarySort> sorts) {
        if (CollectionUtils.isEmpty(sorts)) {
            return StringUtils.EMPTY_STRING;
        }
        return sorts.stream()
                .map(s -> s.getFieldName() + (s.getAscending() != null && s.getAscending()))
                .sorted()
                .collect(Collectors.joining());
    }

    /**
     * Groups links by name and recurses into their children until a link has none. A single link
     * keeps its analyzers. Two or more links with the same name have their children pooled and
     * regrouped, and the merged link is built without analyzers. groupingBy does not keep input
     * order, which the sorted comparison strings make irrelevant.
     */
    private Collection<FieldLink> getGroupedFieldLinks(Collection<FieldLink> fieldLinks) {
        return fieldLinks.stream().collect(
                Collectors.groupingBy(FieldLink::getName)
        ).values().stream().map(grouped -> {
            if (grouped.size() < 2) {
                Collection<FieldLink> childLinks = getGroupedFieldLinks(grouped.get(0).getFields());
                return FieldLink.on(grouped.get(0).getName())
                        .fields(childLinks.toArray(FieldLink[]::new))
                        .analyzers(grouped.get(0).getAnalyzers().toArray(String[]::new));
            }
            FieldLink root = grouped.get(0);
            java.util.List<FieldLink> childLinks = new ArrayList<>(root.getFields());
            for (int i = 1; i < grouped.size(); i++) {
                childLinks.addAll(grouped.get(i).getFields());
            }
            Collection<FieldLink> groupedLinks = getGroupedFieldLinks(childLinks);
            return FieldLink.on(root.getName())
                    .fields(groupedLinks.toArray(FieldLink[]::new));
        }).collect(Collectors.toList());
    }

    private FieldLink translateViewIndexToFieldLink(ViewIndex index) {
        //special id property to map to _key
        if ("id".equals(index.getField())) {
            // The entity's id is stored as the document key (see serialize), so a view field named
            // id must point at _key.
            return FieldLink.on("_key")
                    .analyzers(index.getAnalyzer().getText());
        }
        //nested fields are separated by dots
        java.util.List<String> viewFields = Arrays.stream(index.getField().split("\\."))
                .map(String::strip)
                .filter(StringUtils::isNotEmpty)
                .toList();
        if (viewFields.isEmpty()) {
            throw new IllegalArgumentException("Malformed View Index setup for: " + index);
        }
        // Builds a chain in which each segment is a child of the one before it. For example,
        // "address.city" gives address with the child city.
        FieldLink rootIndex = FieldLink.on(viewFields.get(0));
        FieldLink lastIndex = rootIndex;
        FieldLink prevIndex = rootIndex;
        for (int i = 1; i < viewFields.size(); i++) {
            lastIndex = FieldLink.on(viewFields.get(i));
            prevIndex.fields(lastIndex);
            prevIndex = lastIndex;
        }
        //only set analyzer for last index
        lastIndex.analyzers(index.getAnalyzer().getText());
        return rootIndex;
    }

    /**
     * Compares link trees through canonical strings, so sibling order and identity analyzers do
     * not cause a difference.
     */
    private boolean areViewIndexesEqual(Collection<FieldLink> current, Collection<FieldLink> updated) {
        String currentAsStr = getViewIndexesAsString(current);
        String updatedAsStr = getViewIndexesAsString(updated);
        return currentAsStr.equals(updatedAsStr);
    }

    /**
     * Each link becomes its name, then its sorted non-identity analyzers joined with "-", then its
     * children's string. Siblings are sorted and joined with ";". Example: address with child city
     * using analyzer text_en gives "address-city-text_en". Identity is left out on both sides, so
     * a link that lists identity and one that lists nothing compare equal.
     */
    private String getViewIndexesAsString(Collection<FieldLink> fieldLinks) {
        String identity = ViewIndex.ViewAnalyzer.IDENTITY.getText();
        return fieldLinks.stream()
                .map(f -> {
                    String analyzers = f.getAnalyzers().stream()
                            .filter(StringUtils::isNotEmpty)
                            .filter(a -> !identity.equals(a))
                            .sorted()
                            .collect(Collectors.joining("-"));
                    String analyzerPrefix = analyzers.isEmpty() ? "" : "-";
                    String current = f.getName() + analyzerPrefix + analyzers;
                    return Stream.of(
                            current,
                            getViewIndexesAsString(f.getFields())
                    ).filter(StringUtils::isNotEmpty).collect(Collectors.joining("-"));
                })
                .sorted()
                .collect(Collectors.joining(";"));
    }

    @Override
    public <R> CompletableFuture<ArangoCursor<R>> execute(String query,
                                                          Map<String, Object> variables,
                                                          AqlQueryOptions options,
                                                          Class<R> returnType,
                                                          UserContext context) {
        try {
            // Runs the given AQL as is, on the calling thread. Any driver error is converted with
            // this collection's name attached.
            return CompletableFuture.completedFuture(db().query(query, variables, options, returnType));
        } catch (Exception e) {
            throw ArangoUtils.getDbException(e, java.util.List.of(collection()));
        }
    }

    @Override
    public <D> ArangoCursor<D> log(ArangoCursor<D> c, Logger logger, String operation, @NonNull UserContext context) {
        return ArangoUtils.logOrFail(c, logger, operation);
    }

    @Override
    public final <D> ArangoCursor<D> log(ArangoCursor<D> c, String operation, @NonNull UserContext context) {
        return log(c, log, operation, context);
    }

    @Override
    public <D> java.util.List<D> collect(ArangoCursor<D> c, Logger logger, String operation, @NonNull UserContext context) {
        return ArangoUtils.collect(c, logger, operation);
    }

    @Override
    public final <D> java.util.List<D> collect(ArangoCursor<D> c, String operation, @NonNull UserContext context) {
        return collect(c, log, operation, context);
    }

    @Override
    public <D> Stream<D> stream(ArangoCursor<D> c, Logger logger, String operation, @NonNull UserContext context) {
        return ArangoUtils.stream(c, logger, operation);
    }

    @Override
    public final <D> Stream<D> stream(ArangoCursor<D> c, String operation, @NonNull UserContext context) {
        return stream(c, log, operation, context);
    }

    @Override
    public CompletableFuture<Boolean> exist(String id, @Nullable String transactionId) {
        // An empty id answers false without a database call.
        if (StringUtils.isEmpty(id)) {
            log.debug("Empty ID was provided for EXIST operation");
            return CompletableFuture.completedFuture(false);
        }
        // Without a transaction, null options are passed so the driver defaults apply.
        DocumentExistsOptions options = StringUtils.isEmpty(transactionId) ? null :
                new DocumentExistsOptions().streamTransactionId(transactionId);
        log.trace("Preparing DocumentExistsOptions with TransactionID: {}", transactionId);
        try {
            return CompletableFuture.completedFuture(getCollection().documentExists(id, options));
        } catch (Exception e) {
            throw ArangoUtils.getDbException(e, java.util.List.of(collection()));
        }
    }

    @Override
    public CompletableFuture<Long> count(@Nullable String transactionId) {
        // Counts every document in the collection, inside the stream transaction when one is
        // given.
        CollectionCountOptions options = StringUtils.isEmpty(transactionId) ? null :
                new CollectionCountOptions().streamTransactionId(transactionId);
        log.trace("Preparing CollectionCountOptions with TransactionID: {}", transactionId);
        try {
            return CompletableFuture.completedFuture(getCollection().count(options).getCount());
        } catch (Exception e) {
            throw ArangoUtils.getDbException(e, java.util.List.of(collection()));
        }
    }

    @NonNull
    @Override
    public CompletableFuture<Long> count(@Nullable Rsql filter, @Nullable String transactionId) {
        log.trace("Preparing Count with TransactionID: {}", transactionId);
        // The alias "t" passed to the parser must match the loop variable in the query text below.
        // Otherwise the filter would refer to an undefined variable.
        Query filterStatement = filter == null ? Query.empty() : filterParser.parse(schema, filter.build(), "t");
        // Example: a null filter over a collection named users gives "FOR t IN users  COLLECT WITH
        // COUNT INTO length RETURN length". Only the filter values are bind variables, while the
        // collection name is part of the text.
        String query = "FOR t IN " + collection() + " " + filterStatement.getQuery() + " COLLECT WITH COUNT INTO length RETURN length";
        if (log.isTraceEnabled()) {
            log.trace("COUNT QUERY for '{}': '{}'", schema(), query);
            log.trace("COUNT QUERY VARS for '{}': {}", schema(), filterStatement.getVars());
        }
        AqlQueryOptions options = databaseConfig.getOptions(transactionId);
        try {
            ArangoCursor<Long> cursor = client.db().query(query, filterStatement.getVars(), options, Long.class);
            // The cursor goes through logOrFail before its result is read.
            ArangoUtils.logOrFail(cursor, log, "COUNT");
            // The query yields a single number. An empty cursor is read as 0.
            return CompletableFuture.completedFuture(cursor.stream().findFirst().orElse(0L));
        } catch (Exception e) {
            throw ArangoUtils.getDbException(e, java.util.List.of(collection()));
        }
    }

    @Override
    public CompletableFuture<Optional<T>> find(String id, @Nullable String transactionId) {
        if (StringUtils.isEmpty(id)) {
            log.debug("Empty ID was provided for FIND operation");
            return CompletableFuture.completedFuture(Optional.empty());
        }
        // Unlike the other reads, options here are never null, with or without a transaction.
        DocumentReadOptions options = StringUtils.isEmpty(transactionId) ? new DocumentReadOptions() :
                new DocumentReadOptions().streamTransactionId(transactionId);
        log.trace("Preparing DocumentReadOptions with TransactionID: {}", transactionId);
        try {
            BaseDocument document = getCollection().getDocument(id, BaseDocument.class, options);
            if (document == null) {
                log.debug("Not Found '{}' with ID '{}'", collection(), id);
            } else {
                log.debug("Found '{}' with ID '{}'", collection(), id);
            }
            // A missing document stays null through deserialize and becomes an empty Optional.
            return CompletableFuture.completedFuture(Optional.ofNullable(deserialize(document)));
        } catch (Exception e) {
            throw ArangoUtils.getDbException(e, java.util.List.of(collection()));
        }
    }

    @Override
    public CompletableFuture<java.util.List<T>> search(@Nullable Rsql filter,
                                                       @Nullable Integer limit,
                                                       @Nullable Collection<Field> fields,
                                                       @Nullable String transactionId) {
        log.trace("Preparing Search with TransactionID: {}", transactionId);
        Query filterStatement = filter == null ? Query.empty() : filterParser.parse(schema, filter.build(), "t");
        // No requested fields means the default projection, which leaves out _id and _rev.
        Query resultStatement = CollectionUtils.isEmpty(fields) ? resultParser.parse(EXCLUDE_SYSTEM_FIELDS, "t") :
                resultParser.parse(fields, "t");
        String limitStatement = limit == null ? "" : ("LIMIT " + limit);
        // Example: limit 10 with a filter gives "FOR t IN coll <filter> LIMIT 10 <return>". A null
        // limit leaves an empty slot, so the result is unbounded.
        String query = "FOR t IN " + collection() + " " + filterStatement.getQuery() + " " + limitStatement + " " + resultStatement.getQuery();
        if (log.isTraceEnabled()) {
            log.trace("SEARCH QUERY for '{}': '{}'", schema(), query);
        }
        // The filter and projection variables are merged into one map through a throwaway Query. A
        // name used by both would keep the value added last.
        Map<String, Object> vars = new Query(query).variables(filterStatement.getVars())
                .variables(resultStatement.getVars()).getVars();
        log.trace("SEARCH QUERY VARS for '{}': {}", schema(), vars);
        AqlQueryOptions options = databaseConfig.getOptions(transactionId);
        try {
            ArangoCursor<Map> cursor = client.db().query(query, vars, options, Map.class);
            ArangoUtils.logOrFail(cursor, log, "SEARCH");
            // Rows arrive as raw maps and go straight through deserializeFromMap, because there is
            // no BaseDocument and so no key copy as in deserialize.
            return CompletableFuture.completedFuture(cursor.stream()
                    .map(map -> deserializeFromMap((Map<String, Object>) map))
                    .collect(Collectors.toList())
            );
        } catch (Exception e) {
            throw ArangoUtils.getDbException(e, java.util.List.of(collection()));
        }
    }

    protected CompletableFuture<Collection<T>> createDocumentsWithOptions(Collection<T> collection,
                                                                          DocumentCreateOptions options) {
        try {
            // Null elements are dropped by serialize, so they are neither inserted nor reported.
            java.util.List<BaseDocument> docs = serialize(collection);
            MultiDocumentEntity<DocumentCreateEntity<BaseDocument>> cursor =
                    getCollection().insertDocuments(docs, options);
            // Per-document errors make logErrorsFromDatabase throw an ArangoDBException. The catch
            // converts it, so one failed document fails the whole call.
            convertCursorError(cursor.getErrors(), "CREATE");
            // Returns the caller's input, not the documents the server sent back.
            return CompletableFuture.completedFuture(collection);
        } catch (Exception e) {
            throw ArangoUtils.getDbException(e, java.util.List.of(collection()));
        }
    }

    @Override
    public CompletableFuture<Collection<T>> create(Collection<T> collection, @Nullable String transactionId) {
        if (CollectionUtils.isEmpty(collection)) {
            log.debug("Empty collection was given for CREATE operation");
            return CompletableFuture.completedFuture(Collections.emptyList());
        }
        // Without a transaction the hook's result is used as is, possibly null. With one, the
        // hook's object, or a new one when it returns null, is given the transaction id.
        DocumentCreateOptions options = StringUtils.isEmpty(transactionId) ? setupCreateOptions() :
                Optional.ofNullable(setupCreateOptions()).orElseGet(DocumentCreateOptions::new)
                        .streamTransactionId(transactionId);
        log.trace("Preparing DocumentCreateOptions with TransactionID: {}", transactionId);
        return createDocumentsWithOptions(collection, options);
    }

    @Override
    public CompletableFuture<Optional<T>> create(T t, @Nullable String transactionId) {
        if (t == null) {
            return CompletableFuture.completedFuture(Optional.empty());
        }
        // Wraps the single entity in a list and returns the first element of the result, which is
        // the same entity.
        return create(java.util.List.of(t), transactionId).thenApply(r -> r.stream().findFirst());
    }

    protected CompletableFuture<Collection<T>> updateDocumentsWithOptions(Collection<T> collection,
                                                                          DocumentUpdateOptions options) {
        try {
            // Document keys come from the entity ids during serialization, and the update call
            // relies on them to find which documents to change.
            java.util.List<BaseDocument> docs = serialize(collection);
            MultiDocumentEntity<DocumentUpdateEntity<BaseDocument>> cursor =
                    getCollection().updateDocuments(docs, options);
            convertCursorError(cursor.getErrors(), "UPDATE");
            return CompletableFuture.completedFuture(collection);
        } catch (Exception e) {
            throw ArangoUtils.getDbException(e, java.util.List.of(collection()));
        }
    }

    @Override
    public CompletableFuture<Collection<T>> update(Collection<T> collection, @Nullable String transactionId) {
        if (CollectionUtils.isEmpty(collection)) {
            log.debug("Empty collection was given for UPDATE operation");
            return CompletableFuture.completedFuture(Collections.emptyList());
        }
        // Follows the same rule as create: the hook's result alone without a transaction, and the
        // hook's or a new object with the transaction id otherwise.
        DocumentUpdateOptions options = StringUtils.isEmpty(transactionId) ? setupUpdateOptions() :
                Optional.ofNullable(setupUpdateOptions())
                        .orElseGet(DocumentUpdateOptions::new)
                        .streamTransactionId(transactionId);
        log.trace("Preparing DocumentUpdateOptions with TransactionID: {}", transactionId);
        return updateDocumentsWithOptions(collection, options);
    }

    @Override
    public CompletableFuture<Optional<T>> update(T t, @Nullable String transactionId) {
        if (t == null) {
            return CompletableFuture.completedFuture(Optional.empty());
        }
        // Null input gives an empty Optional without a database call. Otherwise this goes through
        // the collection update.
        return update(java.util.List.of(t), transactionId).thenApply(r -> r.stream().findFirst());
    }

    @Override
    public CompletableFuture<java.util.List<SaveWithStates<T>>> updateWithStates(Collection<T> collection,
                                                                                 @Nullable String transactionId) {
        // Unlike create and update, there is no empty-input shortcut, so the query runs even for
        // an empty collection.
        Map<String, Object> queryVars = new HashMap<>();
        queryVars.put("docs", serialize(collection));
        queryVars.put("@collectionName", collection());
        // AQL transaction options come from the database config, with no repository hook involved.
        AqlQueryOptions options = databaseConfig.getOptions(transactionId);
        ArangoCursor<Map> cursor;
        try {
            cursor = db().query(
                    updateWithStatesQuery,
                    queryVars,
                    options,
                    Map.class
            );
        } catch (Exception e) {
            throw ArangoUtils.getDbException(e, java.util.List.of(collection()));
        }
        // Each row holds a new and an old document. A null old becomes null in SaveWithStates.
        // Only the query call is inside the try, so a failure while mapping surfaces as a
        // ConvertException from deserializeFromMap.
        java.util.List<SaveWithStates<T>> resultList = cursor.stream()
                .map(map -> {
                    Map newDocMap = (Map) map.get("new");
                    Map oldDocMap = (Map) map.get("old");
                    return new SaveWithStates<>(
                            deserializeFromMap((Map<String, Object>) newDocMap),
                            oldDocMap == null ? null : deserializeFromMap((Map<String, Object>) oldDocMap)
                    );
                }).toList();
        return CompletableFuture.completedFuture(resultList);
    }

    @Override
    public CompletableFuture<java.util.List<SaveWithStates<T>>> saveWithStates(Collection<T> collection,
                                                                               @Nullable String transactionId) {
        Map<String, Object> queryVars = new HashMap<>();
        // Same bind variables as updateWithStates, but run against the save query text.
        queryVars.put("docs", serialize(collection));
        queryVars.put("@collectionName", collection());
        AqlQueryOptions options = databaseConfig.getOptions(transactionId);
        ArangoCursor<Map> cursor;
        try {
            cursor = db().query(
                    saveWithStatesQuery,
                    queryVars,
                    options,
                    Map.class
            );
        } catch (Exception e) {
            throw ArangoUtils.getDbException(e, java.util.List.of(collection()));
        }
        // The row mapping is identical to updateWithStates: a null old document becomes null in
        // the result.
        java.util.List<SaveWithStates<T>> resultList = cursor.stream()
                .map(map -> {
                    Map newDocMap = (Map) map.get("new");
                    Map oldDocMap = (Map) map.get("old");
                    return new SaveWithStates<>(
                            deserializeFromMap((Map<String, Object>) newDocMap),
                            oldDocMap == null ? null : deserializeFromMap((Map<String, Object>) oldDocMap)
                    );
                }).toList();
        return CompletableFuture.completedFuture(resultList);
    }

    @Override
    public CompletableFuture<Collection<T>> save(Collection<T> collection, @Nullable String transactionId) {
        if (CollectionUtils.isEmpty(collection)) {
            return CompletableFuture.completedFuture(Collections.emptyList());
        }
        //first lets get ids from all given documents and search for existence
        Set<String> checkIds = DocumentUtils.getDocumentIdsUnique(collection);
        if (checkIds.isEmpty()) {
            //if there are no ID's to check against, all given documents will be inserted
            DocumentCreateOptions createOptions = StringUtils.isEmpty(transactionId) ? setupSaveCreateOptions() :
                    Optional.ofNullable(setupSaveCreateOptions())
                            .orElseGet(DocumentCreateOptions::new)
                            .streamTransactionId(transactionId);
            log.trace("Preparing DocumentCreateOptions with TransactionID: {}", transactionId);
            return createDocumentsWithOptions(collection, createOptions);
        }
        //now search for existing, if they  are exists -> update, if not -> insert
        return search(Rsql.ofField("id").in(checkIds), null, null, transactionId).thenCompose(found -> {
            java.util.List<T> toUpdate = collection.stream()
                    .filter(d -> found.stream().anyMatch(f -> f.getId().equals(d.getId())))
                    .collect(Collectors.toList());
            DocumentUpdateOptions updateOptions = StringUtils.isEmpty(transactionId) ? setupSaveUpdateOptions() :
                    Optional.ofNullable(setupSaveUpdateOptions())
                            .orElseGet(DocumentUpdateOptions::new)
                            .streamTransactionId(transactionId);
            log.trace("Preparing DocumentUpdateOptions with TransactionID: {}", transactionId);

            // Every document not chosen for update is inserted, including those without an id,
            // whose null id never equals an existing one.
            java.util.List<T> toCreate = collection.stream()
                    .filter(d -> toUpdate.stream().noneMatch(u -> u.getId().equals(d.getId())))
                    .collect(Collectors.toList());
            DocumentCreateOptions createOptions = StringUtils.isEmpty(transactionId) ? setupSaveCreateOptions() :
                    Optional.ofNullable(setupSaveCreateOptions())
                            .orElseGet(DocumentCreateOptions::new)
                            .streamTransactionId(transactionId);
            log.trace("Preparing DocumentCreateOptions with TransactionID: {}", transactionId);
            // Inserts run before updates. A failed insert stops the chain, so no update is
            // attempted, and the caller's own collection is returned.
            return createDocumentsWithOptions(toCreate, createOptions)
                    .thenCompose(r -> updateDocumentsWithOptions(toUpdate, updateOptions))
                    .thenApply(r -> collection);
        });
    }

    @Override
    public CompletableFuture<Boolean> delete(T t, @Nullable String transactionId) {
        // Delegates by the entity's id to the single-id delete.
        return delete(t.getId(), transactionId);
    }

    @Override
    public CompletableFuture<Boolean> delete(String id, @Nullable String transactionId) {
        if (StringUtils.isEmpty(id)) {
            log.debug("Nullable ID was given for DELETE operation");
            // An empty id is treated as nothing to delete and reported as success.
            return CompletableFuture.completedFuture(true);
        }
        DocumentDeleteOptions options = StringUtils.isEmpty(transactionId) ? setupDeleteOptions() :
                Optional.ofNullable(setupDeleteOptions())
                        .orElseGet(DocumentDeleteOptions::new)
                        .streamTransactionId(transactionId);
        log.trace("Preparing DocumentDeleteOptions with TransactionID: {}", transactionId);
        try {
            DocumentDeleteEntity<String> cursor = getCollection().deleteDocument(id, String.class, options);
            // True when the server's delete result carries an id.
            return CompletableFuture.completedFuture(StringUtils.isNotEmpty(cursor.getId()));
        } catch (Exception e) {
            throw ArangoUtils.getDbException(e, java.util.List.of(collection()));
        }
    }

    @Override
    public CompletableFuture<Boolean> delete(Collection<String> ids, @Nullable String transactionId) {
        if (CollectionUtils.isEmpty(ids)) {
            log.debug("Nullable ID was given for DELETE operation");
            return CompletableFuture.completedFuture(true);
        }
        DocumentDeleteOptions options = StringUtils.isEmpty(transactionId) ? setupDeleteOptions() :
                Optional.ofNullable(setupDeleteOptions())
                        .orElseGet(DocumentDeleteOptions::new)
                        .streamTransactionId(transactionId);
        log.trace("Preparing DocumentDeleteOptions with TransactionID: {}", transactionId);
        try {
            MultiDocumentEntity<DocumentDeleteEntity<String>> cursor =
                    getCollection().deleteDocuments(ids, String.class, options);
            // The result is always true when this returns, since convertCursorError throws on any
            // per-document error.
            return CompletableFuture.completedFuture(convertCursorError(cursor.getErrors(), "DELETE MULTI"));
        } catch (Exception e) {
            throw ArangoUtils.getDbException(e, java.util.List.of(collection()));
        }
    }

    @Override
    public CompletableFuture<Boolean> deleteAll(@Nullable String transactionId) {
        CollectionTruncateOptions options = StringUtils.isEmpty(transactionId) ? null :
                new CollectionTruncateOptions().streamTransactionId(transactionId);
        log.trace("Preparing CollectionTruncateOptions with TransactionID: {}", transactionId);
        try {
            // Truncates the collection within the transaction when one is given, and reports true
            // whenever no exception was thrown.
            getCollection().truncate(options);
            return CompletableFuture.completedFuture(true);
        } catch (Exception e) {
            throw ArangoUtils.getDbException(e, java.util.List.of(collection()));
        }
    }

    java.util.List<BaseDocument> serialize(Collection<T> collection) {
        // Null entities map to null and are filtered out, so the returned list can be shorter than
        // the input.
        return collection.stream().map(this::serialize).filter(Objects::nonNull).collect(Collectors.toList());
    }

    /**
     * Edge endpoints move from "from" and "to" into _from and _to, and "id" moves into the key. A
     * null ID becomes the text "null" through String.valueOf for the malformed-ID check, and sets
     * no key.
     */
    protected BaseDocument serialize(T document) {
        if (document == null) {
            return null;
        }
        try {
            BaseDocument serializedDocument = new BaseDocument();
            // Jackson turns the entity into a mutable map, which is then edited in place before
            // becoming the document's properties.
            Map<String, Object> documentAsMap = serializeToMap(document);
            if (document instanceof EntityEdge) {
                documentAsMap.put("_from", ((EntityEdge) document).getFrom());
                documentAsMap.put("_to", ((EntityEdge) document).getTo());
                documentAsMap.remove("from");
                documentAsMap.remove("to");
            }
            Object documentId = documentAsMap.get("id");
            documentAsMap.remove("id");
            // The check runs only when user keys are allowed. When the server assigns keys, a
            // missing id is acceptable.
            if (allowUserKeys && DocumentUtils.isIdMalformed(String.valueOf(documentId))) {
                throw new ConvertException("Entity id can not be nullable or empty, but was: " + documentId);
            }
            if (documentId != null) {
                serializedDocument.setKey(String.valueOf(documentId));
            }
            serializedDocument.setProperties(documentAsMap);
            return serializedDocument;
        } catch (RegistryException e) {
            // RegistryException subtypes pass through unchanged. Anything else is wrapped in a
            // ConvertException with its cause.
            throw e;//rethrow
        } catch (Exception e) {
            throw new ConvertException(e.getMessage(), e);
        }
    }

    protected Map<String, Object> serializeToMap(T t) {
        // Overridable, so a subclass can control which properties reach the stored document.
        return mapper.convertValue(t, Map.class);
    }

    protected T deserialize(BaseDocument document) {
        if (document == null) {
            return null;
        }
        try {
            Map<String, Object> properties = document.getProperties();
            // Copies the key into id before translate runs, so translate's _key fallback never
            // applies on this path. This changes the document's own property map.
            properties.put("id", document.getKey());
            return deserializeFromMap(properties);
        } catch (Exception e) {
            throw new ConvertException(e.getMessage());
        }
    }

    @Override
    public T deserializeFromMap(Map<String, Object> document) {
        try {
            // Translates the system fields first, then has Jackson build the entity. Only the
            // message of any failure is kept in the ConvertException.
            Map<String, Object> deserialized = translate(document, schema());
            return mapper.convertValue(deserialized, type);
        } catch (Exception e) {
            throw new ConvertException(e.getMessage());
        }
    }

    /**
     * Changes and returns the same map. Example: _from "users/123" strips to "123", which is not
     * "null", so from is set to the full "users/123". A _from of "users/null" is skipped. The
     * schema is always written, id falls back to _key only when absent, and all the system fields
     * are then removed.
     */
    protected static Map<String, Object> translate(@NonNull Map<String, Object> document,
                                                   @NonNull String schema) {
        try {
            //replace edge `_from` and `_to`
            Object from = document.get("_from");
            if (from != null) {
                String fromValue = from.toString().replaceAll(".*/", "");
                if (!"null".equals(fromValue)) {
                    document.put("from", from);
                }
            }
            Object to = document.get("_to");
            if (to != null) {
                String toValue = to.toString().replaceAll(".*/", "");
                if (!"null".equals(toValue)) {
                    document.put("to", to);
                }
            }
            document.put("schema", schema);
            if (!document.containsKey("id")) {
                document.put("id", document.get("_key"));
            }
            //remove all handled fields
            document.remove("_from");
            document.remove("_to");
            document.remove("_key");
            document.remove("_id");
            document.remove("_rev");
            return document;
        } catch (Exception e) {
            throw new ConvertException(e.getMessage());
        }
    }

    public void shutdown() {
        try {
            // Closes the client given to the constructor. Any failure is rethrown as an unchecked
            // exception.
            client.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns true when there are no errors. With errors, logErrorsFromDatabase throws, so this
     * never returns false.
     */
    boolean convertCursorError(Collection<ErrorEntity> errors, String operation) {
        if (CollectionUtils.isNotEmpty(errors)) {
            logErrorsFromDatabase(errors, operation);
        }
        return true;
    }

    void logErrorsFromDatabase(Collection<ErrorEntity> errors, String operation) {
        if (CollectionUtils.isNotEmpty(errors)) {
            // Logs one line per distinct error code, with its count and its first message.
            // Example: two errors with one code and one with another give two log lines, then a
            // throw built from the first error in iteration order.
            errors.stream().collect(Collectors.groupingBy(ErrorEntity::getCode)).forEach((code, w) ->
                    log.error("Cursor '{}' operation got '{}' ERRORS with CODE '{}' and details: {}",
                            operation,
                            w.size(),
                            code,
                            w.get(0).getErrorMessage())
            );
            throw new ArangoDBException(errors.iterator().next());
        }
    }
}
