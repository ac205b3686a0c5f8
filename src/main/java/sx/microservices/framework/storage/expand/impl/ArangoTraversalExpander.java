/*
 * Fills expand slots on documents with related documents reached through graph traversal. expand
 * checks the requested field tree against the configured depth and field-count limits and requires
 * every document to map to one collection. It attaches the schema's link configuration and turns
 * the field tree into a map from links to returned fields with getFieldsForSchema. getArcs then
 * runs one traversal whose direction follows the links, using getArcFilter to limit collections
 * and fields. setExpandResult assigns the returned arcs level by level, and setManyDefaults then
 * fills absent one-to-many slots with empty lists.
 */
package sx.microservices.framework.storage.expand.impl;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.util.CollectionUtils;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sx.microservices.framework.config.expand.RegistryExpandConfig;
import sx.microservices.framework.error.ParameterException;
import sx.microservices.framework.error.UnprocessableException;
import sx.microservices.framework.model.Link;
import sx.microservices.framework.model.LinkedField;
import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.model.dao.EntityEdge;
import sx.microservices.framework.service.configurator.impl.LinkConfigurator;
import sx.microservices.framework.service.graph.Arc;
import sx.microservices.framework.service.graph.SourceTraversal;
import sx.microservices.framework.service.graph.Traversal;
import sx.microservices.framework.service.graph.TraversalFilter;
import sx.microservices.framework.service.schema.SchemaManager;
import sx.microservices.framework.storage.expand.Expander;
import sx.microservices.framework.storage.query.filter.Rsql;
import sx.microservices.framework.util.BeanUtils;
import sx.microservices.framework.util.DocumentUtils;
import sx.microservices.registry.handlers.model.Field;
import sx.microservices.registry.handlers.security.UserContext;

@Singleton
public class ArangoTraversalExpander implements Expander {

    private final Logger logger = LoggerFactory.getLogger(BeanUtils.getBeanOriginal(getClass()));

    private final SchemaManager schemaManager;
    private final LinkConfigurator configurator;
    /**
     * Holds the depth and field-count limits that are checked before any traversal starts.
     */
    private final RegistryExpandConfig expandConfig;
    private final SourceTraversal sourceTraversal;
    private final Traversal traversal;

    @Inject
    public ArangoTraversalExpander(SchemaManager schemaManager,
                                   LinkConfigurator configurator,
                                   RegistryExpandConfig expandConfig,
                                   SourceTraversal sourceTraversal,
                                   Traversal traversal) {
        this.schemaManager = schemaManager;
        this.configurator = configurator;
        this.expandConfig = expandConfig;
        this.sourceTraversal = sourceTraversal;
        this.traversal = traversal;
    }

    /**
     * Returns an empty list when there are no documents. Returns the input unchanged when no
     * fields are requested or none of them is a link of the schema. Otherwise it returns the same
     * input collection, with its documents mutated in place.
     */
    @Override
    public <T extends Document> CompletableFuture<Collection<T>> expand(Collection<T> documents,
                                                                        Collection<Field> expandFields,
                                                                        @NonNull UserContext context) {
        if (CollectionUtils.isEmpty(documents)) {
            logger.trace("No documents to Expand for {}", context);
            return CompletableFuture.completedFuture(Collections.emptyList());
        }
        if (CollectionUtils.isEmpty(expandFields)) {
            logger.trace("No Expand params specified for '{}' documents for {}", documents.size(), context);
            return CompletableFuture.completedFuture(documents);
        }
        // Both checks throw ParameterException straight to the caller rather than failing the
        // returned future, unlike the mixed-collection case just below.
        int depth = getValidatedDepth(expandFields);
        int fieldsAmount = getValidatedAmount(expandFields);
        // Each distinct schema is resolved to its collection, so two schemas that share one
        // collection still pass the size check.
        Set<String> collections = documents.stream()
                .map(Document::getSchema)
                .distinct()
                .map(schemaManager::getCollectionOrThrow)
                .collect(Collectors.toSet());
        if (collections.size() > 1) {
            return CompletableFuture.failedFuture(new UnprocessableException("Documents from different collections can not be expanded: {}",
                    collections));
        }
        // The schema is read from the first document only, so with several schemas in one
        // collection, that schema's links drive the whole expansion.
        String schema = documents.iterator().next().getSchema();
        String collection = collections.iterator().next();

        // link configurator
        Collection<LinkedField> linkedFields = configurator.getLinks(schema);
        // Link metadata is stored under the ___system_links expand key, but a document that
        // already has that key keeps its own value.
        if (CollectionUtils.isNotEmpty(linkedFields)) {
            documents.forEach(d -> {
                if (!d.haveExpand("___system_links")) {
                    d.setExpand("___system_links", linkedFields);
                }
            });
        }

        Map<LinkedExpand, Collection<Field>> fieldsForSchema = getFieldsForSchema(schema, expandFields);
        // This is empty when no requested field name is a link of the schema, for example when
        // only plain fields were asked for; the documents still come back with ___system_links
        // set.
        if (CollectionUtils.isEmpty(fieldsForSchema)) {
            logger.debug("No Expand params specified for '{}' documents for {}", documents.size(), context);
            return CompletableFuture.completedFuture(documents);
        }
        logger.debug("Expanding '{}' documents with schema '{}' for '{}' fields with '{}' maximum depth for {}",
                documents.size(), schema, fieldsAmount, depth, context);
        Set<String> ids = DocumentUtils.getDocumentIdsUnique(documents);
        // Arcs for all depths are fetched in one call, then assigned, and only then are
        // one-to-many defaults filled over the finished tree.
        return getArcs(collection, ids, depth, fieldsForSchema, context)
                .thenApply(arcs -> setExpandResult(documents, expandFields, arcs, context))
                .thenApply(docs -> setManyDefaults(docs, expandFields));
    }

    /**
     * Picks the direction from the links: incoming only if every link is incoming, outgoing only
     * if every link is outgoing, otherwise both. One id uses Traversal with that id as the start
     * vertex, and several ids use SourceTraversal with an id filter. Example: ids {a} with one
     * incoming link calls traversal.getIncoming(a, ...).
     */
    public CompletableFuture<Collection<Arc>> getArcs(@NonNull String collection,
                                                      @NonNull Collection<String> ids,
                                                      int depth,
                                                      @NonNull Map<LinkedExpand, Collection<Field>> collectionToFieldsMap,
                                                      @NonNull UserContext context) {
        // Start vertices are selected with an RSQL id-in expression, which only the
        // SourceTraversal branches use.
        String rsql = Rsql.ofField("id").in(ids).build();
        TraversalFilter fromFilter = TraversalFilter.create().filterByRsql(rsql);
        TraversalFilter filter = getArcFilter(collectionToFieldsMap, context);
        List<Link> linkedFields = collectionToFieldsMap.keySet().stream()
                .map(LinkedExpand::getLink)
                .map(LinkedField::asLink)
                .collect(Collectors.toList());
        boolean allIn = linkedFields.stream().allMatch(Link::isIncoming);
        boolean allOut = linkedFields.stream().allMatch(Link::isOutgoing);
        boolean isSingleDocument = ids.size() == 1;
        if (allIn) {
            return isSingleDocument ?
                    traversal.getIncoming(ids.iterator().next(), collection, filter, depth, context) :
                    sourceTraversal.getIncoming(collection, fromFilter, filter, depth, context);
        } else if (allOut) {
            return isSingleDocument ?
                    traversal.getOutgoing(ids.iterator().next(), collection, filter, depth, context) :
                    sourceTraversal.getOutgoing(collection, fromFilter, filter, depth, context);
        }
        return isSingleDocument ?
                traversal.getAll(ids.iterator().next(), collection, filter, depth, context) :
                sourceTraversal.getAll(collection, fromFilter, filter, depth, context);
    }

    /**
     * Vertices are limited to the collections of the linked target schemas, and fieldsToReturn is
     * registered per target schema with the field set mapped for that entry.
     */
    public TraversalFilter getArcFilter(@NonNull Map<LinkedExpand, Collection<Field>> collectionToFieldsMap,
                                        @NonNull UserContext context) {
        Collection<String> collectionsToFilter = collectionToFieldsMap.keySet()
                .stream()
                .map(LinkedExpand::getLink)
                .map(l -> schemaManager.getCollectionOrThrow(l.getSchema()))
                .collect(Collectors.toSet());
        TraversalFilter filter = TraversalFilter.create().filterByCollections(collectionsToFilter);
        collectionToFieldsMap.forEach((l, fields) -> filter.fieldsToReturn(l.getLink().getSchema(), fields));

        logger.debug("Getting arcs for '{}' collections for {}", collectionsToFilter, context);
        return filter;
    }

    /**
     * Assigns arcs to documents for one level, then recurses on the vertices just attached, using
     * the merged child fields and the same full arc set. Recursion stops once a level attaches no
     * new vertices, because the next call then gets an empty document list. The input collection
     * is returned with its expands set in place.
     */
    public <T extends Document> Collection<T> setExpandResult(@NonNull Collection<T> documents,
                                                              @NonNull Collection<Field> expandFields,
                                                              @NonNull Collection<Arc> arcs,
                                                              @NonNull UserContext context) {
        if (CollectionUtils.isEmpty(documents)) {
            return documents;
        }
        if (CollectionUtils.isEmpty(arcs)) {
            return documents;
        }

        // Outgoing arcs are grouped by the edge's toId and other arcs by its fromId, falling back
        // to the vertex id when there is no edge. Example: an outgoing arc whose edge has toId x
        // lands in the group looked up for document x.
        Map<String, List<Arc>> groupedArcs = arcs.stream()
                .collect(Collectors.groupingBy(a -> {
                    if (a.isOutgoing()) {
                        return a.getEdge().map(EntityEdge::getToId).orElse(a.getVertex().getId());
                    }
                    return a.getEdge().map(EntityEdge::getFromId).orElse(a.getVertex().getId());
                }));

        logger.trace("Setting expand results for '{}' arcs for '{}' documents for {}", arcs.size(), documents.size(), context);

        List<Document> nextExpandDepth = new ArrayList<>();
        for (T document : documents) {
            List<Arc> documentArcs = groupedArcs.get(document.getId());
            if (CollectionUtils.isNotEmpty(documentArcs)) {
                List<Link> documentLinks = document.getAllLinks();
                // filter valid link
                Map<Link, List<Arc>> matchedArcs = documentArcs.stream()
                        .filter(a -> documentLinks.stream()
                                .anyMatch(l -> getArcLinkPredicate(a).test(l) &&
                                        expandFields.stream().anyMatch(f -> f.getName().equals(l.getField()))))
                        .collect(Collectors.groupingBy(a ->
                                documentLinks.stream()
                                        .filter(l -> getArcLinkPredicate(a).test(l))
                                        .findFirst()
                                        .orElseThrow()
                        ));
                matchedArcs.forEach((link, a) -> {
                    // Vertices that already hold an expand under this link's field are skipped, so
                    // a vertex is not filled again or queued for another level.
                    List<Document> vertexes = a.stream().map(Arc::getVertex)
                            .filter(v -> !v.haveExpand(link.getField()))
                            .collect(Collectors.toList());

                    if (CollectionUtils.isNotEmpty(vertexes)) {
                        nextExpandDepth.addAll(vertexes);
                        // One-to-many links receive the whole vertex list, while other links
                        // receive only the first vertex. Example: two arcs on a one-to-one field
                        // set the expand to the first vertex and drop the second.
                        Object expandResult = link.isOneToMany() ? vertexes : vertexes.iterator().next();
                        document.setExpand(link.getField(), expandResult);
                        logger.trace("Found '{}' matched vertexes for {} with ID '{}' for {}",
                                vertexes.size(), document.getSchema(), document.getId(), context);
                    }
                });
            }
        }
        // Child fields of all requested fields are merged into one set for the next level, so a
        // child requested under one field also applies to vertices reached through another field.
        Set<Field> nextExpandFields = expandFields.stream()
                .flatMap(f -> f.getFields().stream()).collect(Collectors.toSet());
        setExpandResult(nextExpandDepth, nextExpandFields, arcs, context);
        return documents;
    }

    /**
     * A link matches an arc only when the arc has an edge whose field equals the link field and
     * the link's schema resolves to the arc vertex's collection. The vertex collection is resolved
     * once per call, while the link collection is resolved on each test.
     */
    private Predicate<Link> getArcLinkPredicate(Arc arc) {
        String arcCollection = schemaManager.getCollectionOrThrow(arc.getVertex().getSchema());
        return link -> arc.getEdge().isPresent() &&
                link.getField().equals(arc.getEdge().get().getField()) &&
                schemaManager.getCollectionOrThrow(link.getSchema()).equals(arcCollection);
    }

    /**
     * Maps each requested field that is a link of the schema to a key holding the source schema
     * and the link, with the child fields that are plain fields of the target schema. Child links
     * are handled recursively with the target schema as the source, and the deeper results are
     * merged in. Names that are not links of the schema are ignored.
     */
    private Map<LinkedExpand, Collection<Field>> getFieldsForSchema(String schema, Collection<Field> fields) {
        if (CollectionUtils.isEmpty(fields)) {
            return Collections.emptyMap();
        }
        // field name is unique in schema
        Map<String, LinkedField> currentLinks = configurator.getLinks(schema).stream()
                .collect(Collectors.toMap(LinkedField::getField, l -> l));
        Map<LinkedExpand, Collection<Field>> collectionToFields = new HashMap<>();
        for (Field field : fields) {
            LinkedField linkedField = currentLinks.get(field.getName());
            if (linkedField == null) {
                continue;
            }
            // prepare fields for current schema
            Map<String, LinkedField> links = configurator.getLinks(linkedField.getSchema()).stream()
                    .collect(Collectors.toMap(LinkedField::getField, l -> l));
            // Children that are links of the target schema are left out here because they get
            // their own entry in the recursive call.
            Set<Field> fieldsForCurrentSchema = field.getFields().stream()
                    .filter(f -> !links.containsKey(f.getName()))
                    .collect(Collectors.toSet());
            collectionToFields.put(new LinkedExpand(schema, linkedField), fieldsForCurrentSchema);

            // go deep
            String fieldSchema = linkedField.getSchema();
            Map<LinkedExpand, Collection<Field>> fieldsForSchema = getFieldsForSchema(fieldSchema, field.getFields());
            // A new key is simply added, and an existing empty set stays empty. Otherwise an empty
            // incoming set replaces the existing set with an empty one, and a non-empty incoming
            // set is added into it. Example: {a} with {} gives {}, and {a} with {b} gives {a, b}.
            fieldsForSchema.forEach((linkedExpand, f) -> {
                // merge
                Collection<Field> rootCollectionToFields = collectionToFields.get(linkedExpand);
                if (rootCollectionToFields == null) {
                    collectionToFields.put(linkedExpand, f);
                } else if (!rootCollectionToFields.isEmpty()) {
                    collectionToFields.computeIfPresent(linkedExpand, (k, v) -> {
                        if (f.isEmpty()) {
                            return Collections.emptySet();
                        }
                        v.addAll(f);
                        return v;
                    });
                }
            });
        }
        return collectionToFields;
    }

    /**
     * Depth is the deepest nesting of the field tree, checked against the configured maximum.
     * Example: [a{b{c}}] gives 3, and [a, b] gives 1.
     */
    private int getValidatedDepth(Collection<Field> expandFields) {
        if (CollectionUtils.isEmpty(expandFields)) {
            return 1;
        }
        int depth = getMaximumDepth(expandFields);
        if (depth > expandConfig.getMaximumDepth()) {
            throw new ParameterException("Maximum Expand depth reached with '{}' when maximum is '{}'",
                    depth, expandConfig.getMaximumDepth());
        }
        return depth;
    }

    /**
     * Counts every field node, nested ones included, and rejects the request when the count
     * exceeds the configured maximum. Example: [a{b, c}] counts 3.
     */
    private int getValidatedAmount(Collection<Field> expandFields) {
        if (CollectionUtils.isEmpty(expandFields)) {
            return expandConfig.getMaximumFields();
        }
        List<Field> totalFields = expandFields.stream()
                .flatMap(f -> getFlattenFields(f).stream())
                .collect(Collectors.toList());
        if (totalFields.size() > expandConfig.getMaximumFields()) {
            throw new ParameterException("Maximum Expand field amount reached for single request with '{}' fields " +
                    "when maximum is '{}'", totalFields.size(),  expandConfig.getMaximumFields());
        }
        return totalFields.size();
    }

    /**
     * Returns the descendants depth-first, followed by the field itself.
     */
    private Collection<Field> getFlattenFields(Field field) {
        List<Field> fields = field.getFields().stream()
                .flatMap(f -> getFlattenFields(f).stream())
                .collect(Collectors.toList());
        fields.add(field);
        return fields;
    }

    /**
     * An empty collection yields 0, but a collection of only leaf fields yields 1, because leaves
     * are filtered out and orElse supplies 1.
     */
    private int getMaximumDepth(Collection<Field> expandFields) {
        if (CollectionUtils.isEmpty(expandFields)) {
            return 0;
        }

        return expandFields.stream()
                .filter(e -> CollectionUtils.isNotEmpty(e.getFields()))
                .map(e -> 1 + getMaximumDepth(e.getFields()))
                .max(Integer::compareTo)
                .orElse(1);
    }

    /**
     * For each requested field that is a one-to-many link, sets an empty list on every document
     * that lacks the expand. Where the expand exists, it recurses into the existing list with the
     * field's children. Links are read from the first document only.
     */
    private <T extends Document> Collection<T> setManyDefaults(Collection<T> documents, Collection<Field> expandFields) {
        if (CollectionUtils.isEmpty(documents) || CollectionUtils.isEmpty(expandFields)) {
            logger.trace("Nothing to set many default");
            return documents;
        }
        List<Link> allLinks = documents.iterator().next().getAllLinks();
        List<Field> fields = expandFields.stream()
                .filter(f -> allLinks.stream().anyMatch(l -> l.isOneToMany() && l.getField().equals(f.getName())))
                .collect(Collectors.toList());
        for (Field field : fields) {
            for (T document : documents) {
                if (!document.haveExpand(field.getName())) {
                    document.setExpand(field.getName(), Collections.emptyList());
                } else {
                    List documentExpands = (List) document.getExpand(field.getName());
                    setManyDefaults(documentExpands, field.getFields());
                }
            }
        }
        return documents;
    }

    /**
     * Map key pairing a source schema with a link taken from it. Equality and hash use both, so
     * the same link reached from different source schemas gives separate entries.
     */
    private static class LinkedExpand {
        private final String source;
        private final LinkedField link;

        private LinkedExpand(String source, LinkedField link) {
            this.source = source;
            this.link = link;
        }

        public String getSource() {
            return source;
        }

        public LinkedField getLink() {
            return link;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            LinkedExpand that = (LinkedExpand) o;
            return Objects.equals(source, that.source) && Objects.equals(link, that.link);
        }

        @Override
        public int hashCode() {
            return Objects.hash(source, link);
        }
    }
}
