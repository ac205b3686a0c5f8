package sx.microservices.framework.storage;

import com.arangodb.ArangoDBException;
import com.arangodb.model.AqlQueryOptions;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.util.CollectionUtils;
import io.micronaut.core.util.StringUtils;

import java.time.Instant;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sx.microservices.framework.config.context.StorageContext;
import sx.microservices.framework.config.database.RegistryDatabaseConfig;
import sx.microservices.framework.config.storage.RegistryStorageConfig;
import sx.microservices.framework.config.validation.RegistryValidationStorageConfig;
import sx.microservices.framework.error.BusinessLogicException;
import sx.microservices.framework.error.ConvertException;
import sx.microservices.framework.error.NotFoundException;
import sx.microservices.framework.error.ParameterException;
import sx.microservices.framework.model.Pair;
import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.model.dao.DocumentProperty;
import sx.microservices.framework.model.dto.SaveWithStates;
import sx.microservices.framework.repository.Repository;
import sx.microservices.framework.service.link.LinkSupplier;
import sx.microservices.framework.storage.expand.Expander;
import sx.microservices.framework.storage.query.ArangoPage;
import sx.microservices.framework.storage.query.Query;
import sx.microservices.framework.storage.query.QueryBuilder;
import sx.microservices.framework.storage.query.filter.Rsql;
import sx.microservices.framework.storage.query.limit.impl.ArangoLimitParser;
import sx.microservices.framework.util.ArangoUtils;
import sx.microservices.framework.util.BeanUtils;
import sx.microservices.framework.util.DocumentUtils;
import sx.microservices.registry.handlers.error.RegistryException;
import sx.microservices.registry.handlers.model.Field;
import sx.microservices.registry.handlers.model.Page;
import sx.microservices.registry.handlers.security.UserContext;

/**
 * Common STORE for converted AQL documents to specific entity.
 *
 */
abstract class AbstractBaseStorage<T extends Document> implements Storage<T> {

    private static final String IGNORE_HIDDEN_PROP = "IGNORE_HIDDEN";

    /**
     * Both %s are filled with the collection name once, in the constructor. input_ids and
     * input_modified are bound on each deleteHide call.
     */
    private static final String DEFAULT_DELETE_HIDE_QUERY = "FOR t IN %s FILTER t._key IN @input_ids UPDATE t WITH { hidden: true, modified: @input_modified } IN %s";

    protected final Logger logger = LoggerFactory.getLogger(BeanUtils.getBeanOriginal(getClass()));

    //common properties for extensions
    protected final Repository<T> repository;
    protected final QueryBuilder queryBuilder;
    protected final Expander expander;
    protected final LinkSupplier linkSupplier;
    protected final RegistryValidationStorageConfig validationConfig;
    protected final RegistryDatabaseConfig databaseConfig;
    protected final RegistryStorageConfig config;

    //DELETE HIDE is useful way to shaping final QUERY without disturbing existing logic
    private final String deleteHideQuery;

    /**
     * Create common storage with passed implementation which will be used for all SQL
     * operations with table for current storage.
     *
     * @param repository   ArangoDB implementation for specific entity
     * @param context      storage configurations change the state of storage operations
     * @param queryBuilder query builder as parser for all FILTER queries for created schema
     * @param expander     entity expander for enrichment of result objects
     */
    protected AbstractBaseStorage(@NonNull final Repository<T> repository,
                                  @NonNull final StorageContext context,
                                  @NonNull final QueryBuilder queryBuilder,
                                  @NonNull final Expander expander) {
        //other tools
        this.queryBuilder = queryBuilder;
        this.expander = expander;
        //extract all configs
        this.repository = repository;
        this.config = context.getStorageConfig();
        this.databaseConfig = context.getDatabaseConfig();
        this.validationConfig = context.getValidationConfig();
        this.linkSupplier = context.getLinkSupplier();
        //make final query after all settings
        this.deleteHideQuery = String.format(getDeleteHideQuery(), collection(), collection());
    }

    //schema tools

    @Override
    @NonNull
    public String schema() {
        return repository.schema();
    }

    @Override
    @NonNull
    public final String collection() {
        return repository.collection();
    }

    @Override
    @NonNull
    public Class<T> type() {
        return repository.type();
    }

    /**
     * Creates UPDATE query for hiding documents.
     *
     * @return hiding UPDATE query.
     */
    protected String getDeleteHideQuery() {
        // Called from the constructor before any subclass field is assigned. An override must not
        // read its own instance fields.
        return DEFAULT_DELETE_HIDE_QUERY;
    }

    /**
     * Use this method to provide storage to enable full count for pages.
     *
     * @return {@code true} if full count is supported for current schema
     */
    protected boolean isPagingFullCountEnabled() {
        return config.getPaging().getCounter().support(schema(), logger);
    }

    /**
     * Obtains the MAXIMUM allowed count for documents PER PAGE.
     *
     * @return configured MAXIMUM allowed count.
     */
    protected int getMaximumDocumentsPerPage() {
        return config.getPaging().getPerPageMaximum();
    }

    /**
     * Normalize page related and delegate to page repository.
     *
     * @param page             The page
     * @param perPage          Number of documents per page
     * @param filter           The query for filter current result
     * @param fulltext         The fulltext value for query
     * @param sort             The sort query
     * @param expand           The expand query
     * @param fields           The fields for projection
     * @param includeTotalRows {@code true} if total rows must be included in final page.
     * @param context          execution context
     * @return Asynchronous handler for page
     */
    protected CompletableFuture<Page<T>> getPage(final Integer page, final Integer perPage,
                                                 final String filter, final String fulltext, final String sort,
                                                 final Collection<Field> expand, final Collection<Field> fields,
                                                 final boolean includeTotalRows,
                                                 final @NonNull UserContext context) {
        // A null page becomes 1 and a null perPage becomes 10. Each recursive call fills one
        // argument, so there are at most two extra calls.
        if (page == null) {
            return getPage(1, perPage, filter, fulltext, sort, expand, fields, includeTotalRows, context);
        }
        if (perPage == null) {
            //by default 10 per page
            return getPage(page, 10, filter, fulltext, sort, expand, fields, includeTotalRows, context);
        }
        //methods below use NON NULL arguments
        //check static values
        if (page < 1 || perPage < 1) {
            // Values below 1 return an empty page without any database call.
            logger.debug("Page {} or PerPage {} is less than 1 so empty page is returned for {}", page, perPage, context);
            //no records to load
            return CompletableFuture.completedFuture(Page.empty());
        }
        //l-r parse, conversion and enriching
        //respect enabling full count for paging
        final boolean useFullCount = isPagingFullCountEnabled() && includeTotalRows;
        // Full count is requested only when both the schema config and the caller ask for it.
        final AqlQueryOptions options = databaseConfig.getOptions(context, collection())
          .fullCount(useFullCount); //enabling if supported.
        final Query query = queryBuilder.build(schema(), collection(), page, perPage, filter, fulltext, sort, expand, fields);
        //delegating to repository
        //results with inner records and total rows
        return repository.execute(query.getQuery(), query.getVars(), options, Map.class, context)
          .thenApply(c -> Pair.of(repository.collect(c, logger, "PAGING", context), c.getStats().getFullCount()))
          //deserialize
          .thenApply(p -> {
              // The total comes from the cursor stats. Links are supplied on the converted records
              // before any expansion.
              final ArangoPage<T> arangoPage = convertPage(p.getLeft(), context).setTotal(p.getRight());
              //after conversion. convert static link values
              linkSupplier.supply(arangoPage.getFound());
              return arangoPage;
          })
          //expanding if needed
          .thenCompose(p -> {
              // A null or empty expand skips the expander and keeps the records as found.
              final CompletableFuture<Collection<T>> found = CollectionUtils.isEmpty(expand) ?
                CompletableFuture.completedFuture(p.getFound()) :
                expander.expand(p.getFound(), expand, context);
              return found.thenApply(records -> {
                  //extract sub expand
                  final List<String> simpleExpand = CollectionUtils.isEmpty(expand) ? Collections.emptyList() :
                    expand.stream().map(Field::getName).collect(Collectors.toList());
                  return new Page<T>()
                    .setSchema(schema())
                    .setPage(page).setPerPage(perPage)
                    .setTotalRows(p.getTotal()).setRecords(records)
                    //enrich filter
                    .setFilter(filter)
                    .setFulltext(fulltext)
                    .setSort(sort)
                    .setExpand(simpleExpand);
              });
          });
    }

    /**
     * Returns page with using expanding of connected relation entities and filter applying.
     *
     * @param page             The page number. Starts with 1.
     * @param perPage          Number of records per page.
     * @param filter           The filter sting.
     * @param fulltext         The fulltext filter value.
     * @param sort             The sort value.
     * @param expand           The expand descriptions to expand document links.
     * @param fields           The fields as final projection for each record.
     * @param includeTotalRows {@code true} if full count of rows is needed, {@code false} otherwise.
     * @param context          execution context.
     * @return Handler for asynchronous result for page with records
     */
    @Override
    @NonNull
    public CompletableFuture<Page<T>> paging(final Integer page, final Integer perPage,
                                             final String filter, final String fulltext, final String sort,
                                             final Collection<Field> expand, final Collection<Field> fields,
                                             final boolean includeTotalRows, final @NonNull UserContext context) {
        //validate page and per page, get current
        logger.trace("Processing base PAGING operation with page '{}' and per page '{}' for {} for {}", page, perPage, schema(), context);
        //is per page allowed doc counts?
        final int permitted = getMaximumDocumentsPerPage();
        // A null perPage passes this check and later becomes 10, even if the configured maximum is
        // lower. For example, with a maximum of 5 and perPage null, pages hold 10 records.
        if (perPage != null && perPage > permitted) {
            return CompletableFuture.failedFuture(new ParameterException("Per page argument must be less then: " + permitted));
        }
        return getPage(page, perPage, filter, fulltext, sort, expand, fields, includeTotalRows, context);
    }

    /**
     * Search and filter with optional sort, limit and fields.
     *
     * @param filter     search filter
     * @param fulltext   fulltext sifter
     * @param sort       sort value
     * @param limit      count of documents in final result
     * @param expand     expand as additional data about each record
     * @param fields     the fields for projection
     * @param context    execution context
     * @return filtered list of documents
     */
    @Override
    @NonNull
    public CompletableFuture<List<T>> search(final String filter, final String fulltext, final String sort, final Integer limit,
                                             final Collection<Field> expand, final Collection<Field> fields,
                                             final @NonNull UserContext context) {
        logger.trace("Processing base SEARCH operation for {} for {}", schema(), context);
        // A null limit becomes ArangoLimitParser.MAX_IGNORE. Search calls getPage directly, so the
        // per page maximum is not enforced here, and a limit below 1 gives an empty result.
        final int searchLimit = limit == null ? ArangoLimitParser.MAX_IGNORE : limit;
        //result
        return getPage(1, searchLimit, filter, fulltext, sort, expand, fields, false, context).thenApply(Page::getRecords);
    }

    /**
     * Check for existing document by passed filter.
     *
     * @param filter  arg for FILTER statement of query
     * @param fulltext fulltext filter value
     * @param context execution context
     * @return Asynchronous handler for result check
     */
    @Override
    @NonNull
    public CompletableFuture<Boolean> exist(final String filter, final String fulltext,
                                            final @NonNull UserContext context) {
        //log the operation with the table name
        logger.trace("Processing base EXIST operation for '{}' for {}", schema(), context);
        //build and correct query for existing value
        final Query container = queryBuilder.build(schema(), collection(), 1, 1, filter, fulltext, null, null, null);
        // Everything after the last newline of the built query is replaced by RETURN t._key, so
        // the builder's final clause must sit on the last line. With no newline, lastIndexOf gives
        // -1 and the whole query is replaced.
        final String filterQuery = container.getQuery();
        //return only id
        final String existQuery = filterQuery.substring(0, filterQuery.lastIndexOf('\n') + 1) + "RETURN t._key";
        if (logger.isTraceEnabled()) {
            //traces
            logger.trace("EXIST QUERY: '{}'", existQuery);
            logger.trace("EXIST QUERY for '{}' with variables '{}'", schema(), container.getVars());
        }
        final AqlQueryOptions options = databaseConfig.getOptions(context, collection());
        // The query is built for page 1 with one per page. Only exactly one returned key counts as
        // existing.
        return repository.execute(existQuery, container.getVars(), options, String.class, context)
          .thenApply(c -> repository.log(c, logger, "EXIST", context))
          .thenApply(c -> c.asListRemaining().size() == 1);
    }

    /**
     * Count of the documents in collection matching the filter.
     *
     * @param filter   arg for FILTER statement of query
     * @param fulltext fulltext filter value
     * @param context  execution context
     * @return Asynchronous handler for result check
     */
    @Override
    @NonNull
    public CompletableFuture<Long> count(final String filter, final String fulltext, final @NonNull UserContext context) {
        //log the operation with the table name
        logger.trace("Processing base COUNT operation for '{}' for {}", schema(), context);
        //build and correct query for existing value
        final Query container = queryBuilder.build(schema(), collection(), filter, fulltext, null);
        // This uses the same trimming as exist: the last line becomes COLLECT WITH COUNT, which
        // yields a single number. An empty cursor counts as 0.
        final String filterQuery = container.getQuery();
        //add count
        final String countQuery = filterQuery.substring(0, filterQuery.lastIndexOf('\n') + 1) +
          "COLLECT WITH COUNT INTO length RETURN length";
        if (logger.isTraceEnabled()) {
            //traces
            logger.trace("COUNT QUERY: '{}'", countQuery);
            logger.trace("COUNT QUERY for '{}' with FILTER '{}'", schema(), container.getVars());
        }
        final AqlQueryOptions options = databaseConfig.getOptions(context, collection());
        return repository.execute(countQuery, container.getVars(), options, Long.class, context)
          .thenApply(c -> repository.log(c, logger, "COUNT", context))
          .thenApply(c -> c.stream().findFirst().orElse(0L));
    }

    //find

    /**
     * Find compact documents by ids. Do without filters and sorting.
     *
     * @param ids      the ids to be found
     * @param context  the context
     * @return Found compact documents with IDs
     */
    @NonNull
    protected CompletableFuture<List<T>> findCompact(final Collection<String> ids, final @NonNull UserContext context) {
        // Only system fields are loaded, and hidden documents are not filtered out. This lets
        // callers tell missing IDs apart from hidden ones.
        final String txId = context.transactionId();
        final Rsql rsql = Rsql.ofField("id").in(ids);
        //required system fields only
        final Collection<Field> fields = Field.include("id", "modified", "hidden", "schema", "___system_properties");
        return repository.search(rsql, null, fields, txId)
          .thenApply(docs -> {
              //enrich links
              linkSupplier.supply(docs);
              return docs;
          });
    }

    /**
     * Find strong one document by ID for current storage.
     *
     * @param id       for search
     * @param filter   filter value
     * @param expand   the needed expand values
     * @param fields   the fields of final document
     * @param context  execution context
     * @return document with the ID
     */
    @Override
    @NonNull
    public CompletableFuture<Optional<T>> find(@NonNull final String id, final String filter, final Collection<Field> expand,
                                               final Collection<Field> fields, final @NonNull UserContext context) {
        logger.trace("Processing base FIND operation for {} with ID '{}' for {}", schema(), id, context);
        //unified way
        final Rsql filterFinal = StringUtils.isEmpty(filter) ?
          Rsql.ofField("id").equal(id) :
          Rsql.ofField("id").equal(id).and().rsql(filter);
        // The ID condition is joined to the caller's filter with AND. A document that exists but
        // fails the filter gives an empty Optional.
        return getPage(1, 1, filterFinal.build(), null, null, expand, fields, false, context)
          .thenApply(page -> page.getRecords().stream().findFirst());
    }

    /**
     * Set for all passed documents engine defined timestamp.
     *
     * @param documents the available documents.
     * @return passed records with modified updating.
     */
    @NonNull
    public Collection<T> modify(@NonNull final Collection<T> documents) {
        // One timestamp in epoch seconds, not millis, is set on the whole batch. This is the same
        // unit deleteHide writes.
        final long unitTime = Instant.now().getEpochSecond();
        documents.forEach(e -> e.modify(unitTime));
        return documents;
    }

    /**
     * Saves the collection of inputs to database.
     * Return final list of all saved records.
     * Create or Saved created list of all changed records.
     *
     * @param documents the documents for save
     * @param context   the context for database
     * @return saved list of the inputs
     */
    @Override
    @NonNull
    public CompletableFuture<Collection<T>> create(@NonNull final Collection<T> documents, final @NonNull UserContext context) {
        logger.trace("Processing base CREATE operation for {} for {}", schema(), context);
        // Created documents are always visible, whatever hidden value they arrived with.
        documents.forEach(e -> e.setHidden(false));
        modify(documents);
        return repository.create(documents, context.transactionId());
    }

    /**
     * Base SAVE operation with modified field validation that indicate that documents was not been changed before.
     * Saved final collection for documents.
     * This is BODY for specific service.
     * The documents may be invalid or unique fields are already exist.
     *
     * @param documents the documents for save
     * @param context the context for database
     * @return saved documents
     */
    @Override
    @NonNull
    public CompletableFuture<Collection<T>> save(@NonNull final Collection<T> documents, final @NonNull UserContext context) {
        logger.trace("Processing base SAVE operation for {} for {}", schema(), context);
        // Hidden is forced to false before the write. The checks below run only after
        // saveWithStates completes, so a failed check completes the returned future exceptionally.
        documents.forEach(e -> e.setHidden(false));
        // The check below compares the stored modified with the one received, so it is kept
        // before modify stamps the new one.
        final Map<String, Long> received = receivedModified(documents);
        modify(documents);
        return repository.saveWithStates(documents, context.transactionId())
          //validate saved states
          .thenApply(saveWithStates -> {
              //before save
              final List<T> found = saveWithStates
                .stream().filter(SaveWithStates::hasOldDoc)
                .map(SaveWithStates::getOldDoc).collect(Collectors.toList());
              //check that all updated is not hidden
              final Set<String> existIds = DocumentUtils.getDocumentIdsUnique(found);
              // Only documents that had an old version count as updates. The peek sets hidden to
              // null on those same objects, so returned documents carry null hidden for updates
              // and false for new ones.
              final List<T> toUpdate = documents.stream()
                .filter(t -> existIds.contains(t.getId()))
                .peek(t -> t.setHidden(null))
                .collect(Collectors.toList());
              //only not hidden now
              validateNotHidden(found, toUpdate, context);
              //validate modified
              if (validationConfig.getModifiedSave().support(schema(), logger)) {
                  // Compares the stored modified of each old version with the modified received
                  // for the same ID.
                  validateModify(found, received);
              } else {
                  logger.trace("Modified field validation is TURNED OFF...");
              }
              return documents;
          });
    }

    @Override
    @NonNull
    public CompletableFuture<Collection<T>> update(@NonNull final Collection<T> documents,
                                                   final @NonNull UserContext context) {
        logger.trace("Processing base UPDATE operation for {} for {}", schema(), context);
        // Same steps as save, but the write goes through updateWithStates and the modified check
        // follows the update setting.
        documents.forEach(e -> e.setHidden(false));
        final Map<String, Long> received = receivedModified(documents);
        modify(documents);
        return repository.updateWithStates(documents, context.transactionId())
          //validate updated states
          .thenApply(saveWithStates -> {
              //before save
              final List<T> found = saveWithStates
                .stream().filter(SaveWithStates::hasOldDoc)
                .map(SaveWithStates::getOldDoc).collect(Collectors.toList());
              //check that all updated is not hidden
              final Set<String> existIds = DocumentUtils.getDocumentIdsUnique(found);
              final List<T> toUpdate = documents.stream()
                .filter(t -> existIds.contains(t.getId()))
                .peek(t -> t.setHidden(null))
                .collect(Collectors.toList());
              //only not hidden now
              validateNotHidden(found, toUpdate, context);
              //validate modified
              if (validationConfig.getModifiedUpdate().support(schema(), logger)) {
                  validateModify(found, received);
              } else {
                  logger.trace("Modified field validation is TURNED OFF...");
              }
              return documents;
          });
    }

    @Override
    @NonNull
    public CompletableFuture<Collection<T>> unlink(@NonNull final Collection<T> t, final @NonNull UserContext context) {
        // Throws directly, so callers get an exception instead of a failed future.
        throw new UnsupportedOperationException();
    }

    /**
     * Hides the documents by their IDs.
     *
     * @param ids     the documents IDs.
     * @param context the AQL context.
     * @return Asynchronous result of the deletion.
     */
    @Override
    @NonNull
    public CompletableFuture<Boolean> deleteHide(@NonNull final Collection<String> ids, @NonNull final UserContext context) {
        logger.trace("Processing base DELETE HIDE operation for {} for {}", schema(), context);
        final AqlQueryOptions options = databaseConfig.getOptions(context, collection());
        //step by step actions
        return findCompact(ids, context).thenApply(found -> {
            // A missing ID fails here, before the hidden and read-only checks. The HashSet makes
            // duplicate input IDs harmless at this step.
            final Set<String> foundIds = DocumentUtils.getDocumentIdsUnique(found);
            //check documents that must be deleted
            final Set<String> notFoundDeleteIds = new HashSet<String>(ids);
            notFoundDeleteIds.removeAll(foundIds);
            if (!notFoundDeleteIds.isEmpty()) {
                throw NotFoundException.of(notFoundDeleteIds, schema());
            }
            //check that all found is not deleted and not read only
            getIdsOrThrow(found, ids, t -> !t.isHidden(), notFoundIds -> NotFoundException.of(notFoundIds, schema()));
            // Only the read-only check result is returned, and the next stage ignores it.
            return getIdsOrThrow(found, ids, t -> !t.getProperties().contains(DocumentProperty.READ_ONLY),
              notFoundIds -> new BusinessLogicException("Documents with IDs '{}' are read only!", notFoundIds));
        }).thenCompose(i -> {
            final long modified = Instant.now().getEpochSecond();
            final Map<String, Object> vars = Map.of("input_ids", ids, "input_modified", modified);
            // The full input ids collection is bound, not the checked set. The result is true only
            // when the server reported no warnings.
            return repository.execute(this.deleteHideQuery, vars, options, String.class, context);
        }).thenApply(c -> repository.log(c, logger, "DELETE HIDE", context))
          //if any warnings - delete error, else OK
          .thenApply(c -> c.getWarnings().isEmpty());
    }

    /**
     * Physically deletes the documents by their IDs.
     *
     * @param ids     the documents IDs.
     * @param context the AQL context.
     * @return Asynchronous result of the deletion.
     */
    @Override
    @NonNull
    public CompletableFuture<Boolean> delete(@NonNull final Collection<String> ids, @NonNull UserContext context) {
        logger.trace("Processing base DELETE operation for {} for {}", schema(), context);
        final String txId = context.transactionId();
        //step by step actions
        return findCompact(ids, context).thenApply(found -> {
            //from ids and from found
            getIdsOrThrow(found, ids, t -> !t.isHidden(), notFoundIds -> NotFoundException.of(notFoundIds, schema()));
            // There is no separate existence check here: a missing ID also fails the not-hidden
            // predicate and is reported as not found. Only IDs passing both checks reach
            // repository.delete.
            return getIdsOrThrow(found, ids, t -> !t.getProperties().contains(DocumentProperty.READ_ONLY),
              notFoundIds -> new BusinessLogicException("Documents with IDs '{}' are read only!", notFoundIds));
        }).thenCompose(checkedIds -> {
            //start de facto deletion
            return repository.delete(checkedIds, txId);
        });
    }

    /**
     * Before deleting or updating need to get current targeted docs by ids.
     *
     * @param found    found collection
     * @param targeted so that for ids
     * @param filter   filter for IDs
     * @return the result of non deleted IDs
     */
    @NonNull
    public Set<String> getIdsOrThrow(@NonNull final Collection<T> found, @NonNull final Collection<String> targeted,
                                     @NonNull final Predicate<T> filter,
                                     @NonNull final Function<Set<String>, RegistryException> errorMapper) {
        logger.debug("Looking for existing IDs for '{}' found", found.size());
        final Set<String> foundIds = DocumentUtils.getDocumentIdsUnique(found, filter);
        // A set is compared by size with the distinct targeted IDs, so repeated IDs in targeted
        // count once. For example, with ["a","a"] and "a" found, 1 == 1.
        if (foundIds.size() != new HashSet<>(targeted).size()) {
            logger.warn("Expecting '{}' documents and found '{}' are different", targeted.size(), foundIds.size());
            //looking for ID that is not included in final document and throw
            final Set<String> notFound = targeted.stream().filter(id -> !foundIds.contains(id)).collect(Collectors.toSet());
            throw errorMapper.apply(notFound);
        }
        return foundIds;
    }

    //validations

    /**
     * Validates modified timestamps for saved documents.
     * Find existing, group them and what creates exception,
     * if received modified timestamp is less or more
     * then existing.
     *
     * @param current  the current in database documents
     * @param received the received for save documents
     * @throws BusinessLogicException if received documents are older than in database
     */
    protected void validateModify(@NonNull final Collection<T> current,
                                  @NonNull final Collection<T> received) {
        logger.debug("Validating MODIFIED field for '{}' found documents", current.size());
        // Old and received documents are grouped by ID, and only groups of exactly two are
        // compared. A received document with no old version, or an ID repeated in the input, is
        // skipped.
        final Map<String, List<T>> collect = Stream.of(current, received)
          .flatMap(Collection::stream)
          .collect(Collectors.groupingBy(Document::getId));
        collect.forEach((k, v) -> {
            //some or incorrect or deleted
            if (v.size() == 2 && v.get(0).getModified() != v.get(1).getModified()) {
                //then throw conflict exception
                final long expected = current.stream().filter(d -> d.getId().equals(k))
                  .map(Document::getModified).findFirst().orElseThrow();
                final long actual = received.stream().filter(d -> d.getId().equals(k))
                  .map(Document::getModified).findFirst().orElseThrow();
                throw new BusinessLogicException("MODIFIED field is not up-to-date, expected '{}' but was '{}' for '{}' with ID '{}'",
                  expected, actual, schema(), v.get(0).getId());
            }
        });
        logger.debug("MODIFIED field validation successful for '{}' {}", received.size(), schema());
    }

    /**
     * Validates the stored modified timestamps against the received ones, keyed by document ID.
     *
     * @param current  the current in database documents
     * @param received the received modified timestamps by document ID
     * @throws BusinessLogicException if a received timestamp differs from the stored one
     */
    protected void validateModify(@NonNull final Collection<T> current,
                                  @NonNull final Map<String, Long> received) {
        current.stream().filter(d -> received.containsKey(d.getId()) && received.get(d.getId()) != d.getModified())
          .findFirst().ifPresent(d -> {
              throw new BusinessLogicException("MODIFIED field is not up-to-date, expected '{}' but was '{}' for '{}' with ID '{}'",
                d.getModified(), received.get(d.getId()), schema(), d.getId());
          });
    }

    private Map<String, Long> receivedModified(final Collection<T> documents) {
        return documents.stream().collect(Collectors.toMap(Document::getId, Document::getModified, (a, b) -> a));
    }

    /**
     * Check that all received records is exist and not hidden.
     *
     * @param current  the current documents found in database
     * @param received the received for delete IDs documentsIds
     */
    protected void validateNotHidden(@NonNull final Collection<T> current,
                                     @NonNull final Collection<T> received,
                                     @NonNull final UserContext context) {
        //some properties can ignore hidden
        if ((boolean) context.getPropertyOrElse(IGNORE_HIDDEN_PROP, false)) {
            // A true IGNORE_HIDDEN context property skips this check entirely. The property value
            // must be a Boolean for the cast to succeed.
            return;
        }
        //ignore if no any
        if (CollectionUtils.isEmpty(received)) {
            return;
        }
        logger.trace("Validating HIDDEN documents for '{}' found documents", current.size());
        // The count of non-hidden old versions must equal the number of received documents. For
        // example, with 3 received and one stored version hidden, 2 != 3, and the hidden one is
        // reported as not found.
        final Collection<String> existing = DocumentUtils.getDocumentIdsUnique(current, d -> !d.isHidden());
        if (existing.size() != received.size()) {
            final List<T> notFound = received.stream()
              .filter(t -> !existing.contains(t.getId())).collect(Collectors.toList());
            throw NotFoundException.of(notFound);
        }
    }

    //as converters

    /**
     * Converts list of Maps to {@link ArangoPage} of entity value.
     */
    protected ArangoPage<T> convertPage(final List<Map> data, final UserContext context) {
        // ArangoDB errors are mapped with the collection name and registry errors pass through
        // unchanged. Anything else becomes a ConvertException carrying only its message.
        try {
            final long started = System.currentTimeMillis();
            final List<T> documents = data.stream()
              .map(s -> (Map<String, Object>) s)
              .map(repository::deserializeFromMap)
              .collect(Collectors.toList());
            if (logger.isTraceEnabled()) {
                final long took = System.currentTimeMillis() - started;
                logger.trace("Converting page for {} {} took '{}' millis", documents.size(), schema(), took);
            }
            return new ArangoPage<>(documents);
        } catch (ArangoDBException e) {
            throw ArangoUtils.getDbException(e, List.of(collection()));
        } catch (RegistryException e) {
            throw e;
        } catch (Exception e) {
            throw new ConvertException(e.getMessage());
        }
    }

}
