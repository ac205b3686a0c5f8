/*
 * Holds a mutable, fluent description of how a graph traversal is narrowed. It covers a paging
 * window, sort, an RSQL filter, collection, schema and link-field filters, pruning by schema, link
 * field or per-schema RSQL, a shortest-path origin and the fields to return per schema. Each
 * setter mutates and returns this, so calls chain; a later call replaces the earlier value of the
 * same setting, and the inversion flags can only be switched on. Getters hand the raw state to
 * traversal implementations and return null for unset values, except getRsqlPruneSchema.
 * shortest() and the Class-based schema-pruning overload each refuse to run once the other setting
 * is in place, so call order decides which one throws.
 */
package sx.microservices.framework.service.graph;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;
import io.micronaut.core.util.CollectionUtils;
import io.micronaut.core.util.StringUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.storage.query.filter.Rsql;
import sx.microservices.framework.storage.query.limit.impl.ArangoLimitParser;
import sx.microservices.framework.util.DocumentUtils;
import sx.microservices.registry.handlers.model.Field;

public class TraversalFilter {

    /**
     * Single shared instance returned by empty(). Its setters would mutate it for every caller, so
     * a filter that will be configured must come from create().
     */
    private static final TraversalFilter EMPTY = new TraversalFilter();

    /**
     * from and to are filled only by paging(); both stay null when no window was requested.
     */
    private Integer from;
    private Integer to;
    private String sort;
    private String filter;
    private Map<String, String> rsqlPruneSchema;

    private Collection<String> filterLinkFields;
    private boolean filterLinkFieldsInverted = false;

    private boolean pruneLinkFieldsInverted = false;

    private Collection<String> filterCollections;
    private boolean filterCollectionsInverted = false;

    private Collection<String> filterSchemas;
    private boolean filterSchemasReversed = false;

    private Collection<String> pruneSchemas;
    private boolean pruneSchemasInvert = false;

    private Collection<String> pruneLinkFields;

    /**
     * Combined id built by DocumentUtils.asId; a non-empty value is what switches the filter into
     * shortest-path mode.
     */
    private String shortestFromId;

    private boolean includeStartVertex = false;

    // fields to return per schema: {schema: {fields}}
    private Map<String, Collection<Field>> schemaToFields;

    private Integer startDepthFrom;

    /**
     * Private, so instances come only from empty() or create().
     */
    private TraversalFilter() {
        // no op
    }

    public static TraversalFilter empty() {
        return EMPTY;
    }

    public static TraversalFilter create() {
        return new TraversalFilter();
    }

    public TraversalFilter sort(final String sort) {
        this.sort = sort;
        return this;
    }

    public TraversalFilter filterByRsql(final String filter) {
        this.filter = filter;
        return this;
    }

    /**
     * Builds the RSQL string once, at call time; later changes to the Rsql object are not
     * reflected in the stored filter.
     */
    public TraversalFilter filterByRsql(@NonNull final Rsql rsql) {
        this.filter = rsql.build();
        return this;
    }

    public TraversalFilter filterByCollections(@NonNull final String... collections) {
        return filterByCollections(Arrays.asList(collections));
    }

    public TraversalFilter filterByCollections(@NonNull final Collection<String> collections) {
        // Set.copyOf drops duplicates, throws NullPointerException on a null element and replaces
        // any collections set earlier instead of merging with them.
        this.filterCollections = Set.copyOf(collections);
        return this;
    }

    @SafeVarargs
    public final TraversalFilter filterByCollections(@NonNull final Class<? extends Document>... collections) {
        // Converts each document class to its collection name through DocumentUtils.asCollection;
        // the result replaces the earlier set rather than adding to it.
        this.filterCollections = Arrays.stream(collections)
                .map(DocumentUtils::asCollection)
                .collect(Collectors.toUnmodifiableSet());
        return this;
    }

    // invert to filterCollections for collections
    public TraversalFilter filterByCollectionsInvert() {
        this.filterCollectionsInverted = true;
        return this;
    }

    public TraversalFilter filterByLinkFields(@NonNull final String... fieldNames) {
        // Duplicate names collapse into one entry, and each call overwrites the previous
        // link-field set.
        this.filterLinkFields = Set.copyOf(Arrays.asList(fieldNames));
        return this;
    }

    public TraversalFilter filterByLinkFieldsInvert() {
        this.filterLinkFieldsInverted = true;
        return this;
    }

    public TraversalFilter filterBySchemas(@NonNull final String... schemas) {
        return filterBySchemas(Arrays.asList(schemas));
    }

    public TraversalFilter filterBySchemas(@NonNull final Collection<String> schemas) {
        this.filterSchemas = Set.copyOf(schemas);
        return this;
    }

    @SafeVarargs
    public final TraversalFilter filterBySchemas(@NonNull final Class<? extends Document>... schemas) {
        // Uses the simple class name as the schema name, so two classes with the same simple name
        // in different packages yield one entry.
        this.filterSchemas = Arrays.stream(schemas)
                .map(Class::getSimpleName)
                .collect(Collectors.toUnmodifiableSet());
        return this;
    }

    // invert to filterSchemas for collections
    public TraversalFilter filterBySchemaInvert() {
        this.filterSchemasReversed = true;
        return this;
    }

    public final TraversalFilter pruneBySchemas(@NonNull final String... schemas) {
        return pruneBySchemas(Arrays.asList(schemas));
    }

    public final TraversalFilter pruneBySchemas(@NonNull final Collection<String> schemas) {
        this.pruneSchemas = Set.copyOf(schemas);
        return this;
    }

    @SafeVarargs
    public final TraversalFilter pruneBySchemas(@NonNull final Class<? extends Document>... schemas) {
        // Unlike the String and Collection overloads, this overload checks for shortest mode and
        // refuses to prune once shortest() has run.
        if (isShortest()) {
            throw new UnsupportedOperationException("PRUNE is not supported with shortest path!");
        }
        this.pruneSchemas = Arrays.stream(schemas)
                .map(Class::getSimpleName)
                .collect(Collectors.toUnmodifiableSet());
        return this;
    }

    // invert to pruneSchemas
    public TraversalFilter pruneBySchemaInvert() {
        this.pruneSchemasInvert = true;
        return this;
    }

    public TraversalFilter onlySchemas(@NonNull final String... schemas) {
        return onlySchemas(Arrays.asList(schemas));
    }

    public TraversalFilter onlySchemas(@NonNull final Collection<String> schemas) {
        // Sets the prune set and the filter set to the same names and switches on prune inversion.
        // Earlier values of both sets are replaced, and the inversion flag stays on.
        return this.pruneBySchemas(schemas)
                .pruneBySchemaInvert()
                .filterBySchemas(schemas);
    }

    @SafeVarargs
    public final TraversalFilter onlySchemas(@NonNull final Class<? extends Document>... schemas) {
        // Same three steps with class names, so through pruneBySchemas it also throws if
        // shortest() was called first.
        return this.pruneBySchemas(schemas)
                .pruneBySchemaInvert()
                .filterBySchemas(schemas);
    }

    public TraversalFilter onlyLinks(@NonNull final String... links) {
        // Link-field counterpart of onlySchemas: the same names go into the prune and filter sets,
        // with prune inversion switched on.
        return this.pruneByLinkFields(links)
                .pruneByLinkFieldsInvert()
                .filterByLinkFields(links);
    }

    // prune vertex by RSQL
    public TraversalFilter pruneSchemaByRsql(@NonNull final Class<? extends Document> document, @NonNull final String rsql) {
        return pruneSchemaByRsql(DocumentUtils.asSchema(document), rsql);
    }

    // prune vertex by RSQL
    public TraversalFilter pruneSchemaByRsql(@NonNull final String schema, @NonNull final String rsql) {
        // Creates the map on first use. A second RSQL for the same schema replaces the first, for
        // example two calls for schema "A" leave only the latest expression.
        if (CollectionUtils.isEmpty(rsqlPruneSchema)) {
            rsqlPruneSchema = new HashMap<>(2);
        }
        rsqlPruneSchema.put(schema, rsql);
        return this;
    }

    public TraversalFilter pruneByLinkFields(@NonNull final String... pruneLinkFields) {
        this.pruneLinkFields = Set.copyOf(Arrays.asList(pruneLinkFields));
        return this;
    }

    public TraversalFilter pruneByLinkFieldsInvert() {
        this.pruneLinkFieldsInverted = true;
        return this;
    }

    // additional trim if required. Structure: {schema: {fields}}
    public TraversalFilter fieldsToReturn(@NonNull final Class<? extends Document> document, @NonNull final Collection<Field> fields) {
        return fieldsToReturn(DocumentUtils.asSchema(document), fields);
    }

    public TraversalFilter fieldsToReturn(@NonNull final String schema, @NonNull final Collection<Field> fields) {
        // Created on first use. The given collection is stored as the same object, not copied, and
        // a second call for the same schema replaces its fields.
        if (this.schemaToFields == null) {
            this.schemaToFields = new HashMap<>();
        }
        schemaToFields.put(schema, fields);
        return this;
    }

    public TraversalFilter shortest(@NonNull final String fromId, @NonNull final String fromCollection) {
        // Only schema pruning blocks shortest mode here; link-field or RSQL pruning set earlier
        // does not cause this exception.
        if (CollectionUtils.isNotEmpty(getPruneSchemas())) {
            throw new UnsupportedOperationException("Shortest path is not supported with PRUNE!");
        }
        this.shortestFromId = DocumentUtils.asId(fromId, fromCollection);
        return this;
    }

    public TraversalFilter includeRootVertex() {
        this.includeStartVertex = true;
        return this;
    }

    public TraversalFilter paging(@Nullable final Integer page, @Nullable final Integer perPage) {
        if (page != null && perPage != null) {
            // Turns a page number into an offset window. For page 3 with 20 per page, when 3 is
            // above MIN_IGNORE and 20 is not MAX_IGNORE, from is 40 and to is 60, so to is an end
            // position, not a count. The multiplications are plain int arithmetic. If either
            // argument is null, the earlier window is kept.
            this.from = page <= ArangoLimitParser.MIN_IGNORE ? ArangoLimitParser.MIN_IGNORE : (page - 1) * perPage;
            this.to = ArangoLimitParser.MAX_IGNORE.equals(perPage) ? ArangoLimitParser.MAX_IGNORE : page * perPage;
        }
        return this;
    }

    public boolean isShortest() {
        // Both null and an empty id count as not shortest.
        return StringUtils.isNotEmpty(shortestFromId);
    }

    public boolean isPruned() {
        // True once schema, link-field or RSQL pruning is set.
        return CollectionUtils.isNotEmpty(pruneSchemas) || CollectionUtils.isNotEmpty(pruneLinkFields)
                || CollectionUtils.isNotEmpty(rsqlPruneSchema);
    }

    public Map<String, String> getRsqlPruneSchema() {
        // Once any RSQL prune is set, this returns the live internal map, so changes made by a
        // caller show up in the filter.
        return rsqlPruneSchema == null ? Collections.emptyMap() : rsqlPruneSchema;
    }

    public Integer getFrom() {
        return from;
    }

    public Integer getTo() {
        return to;
    }

    public String getSort() {
        return sort;
    }

    public String getFilter() {
        return filter;
    }

    /**
     * Returns null until filterByLinkFields, onlyLinks or another setter fills it; this applies to
     * every collection getter below as well.
     */
    public Collection<String> getFilterLinkFields() {
        return filterLinkFields;
    }

    public boolean isFilterLinkFieldsInverted() {
        return filterLinkFieldsInverted;
    }

    public boolean isPruneLinkFieldsInverted() {
        return pruneLinkFieldsInverted;
    }

    public Collection<String> getFilterCollections() {
        return filterCollections;
    }

    public boolean isFilterCollectionsInverted() {
        return filterCollectionsInverted;
    }

    public Collection<String> getFilterSchemas() {
        return filterSchemas;
    }

    public boolean isFilterSchemasReversed() {
        return filterSchemasReversed;
    }

    public Collection<String> getPruneSchemas() {
        return pruneSchemas;
    }

    public boolean isPruneSchemasInvert() {
        return pruneSchemasInvert;
    }

    public Collection<String> getPruneLinkFields() {
        return pruneLinkFields;
    }

    public String getShortestFromId() {
        return shortestFromId;
    }

    public boolean isIncludeStartVertex() {
        return includeStartVertex;
    }

    /**
     * Returns the internal map itself, or null if fieldsToReturn was never called.
     */
    public Map<String, Collection<Field>> getSchemaToFields() {
        return schemaToFields;
    }

    public Integer getStartDepthFrom() {
        return startDepthFrom;
    }
}
