/*
 * Persistent-index variant of the shared index extractor: it selects "index" entries whose type is
 * "persistent", reads their name and option flags, and merges indexes that share an id into one
 * composite index.
 */
package sx.microservices.framework.service.schema.extractor;

import io.micronaut.core.util.CollectionUtils;

import jakarta.inject.Named;
import jakarta.inject.Singleton;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import sx.microservices.framework.repository.index.Index;
import sx.microservices.framework.repository.index.PersistentIndex;

/**
 * Persistent Index Schema Extractor
 */
@Named("repositoryIndex")
@Singleton
public class PersistentIndexSchemaExtractor extends AbstractIndexSchemaExtractor<PersistentIndex> {

    @Override
    protected String getIndexType() {
        return "persistent";
    }

    @Override
    protected PersistentIndex groupIndexes(List<PersistentIndex> indexWithSameId) {
        // Fields are concatenated in group order, and each flag is true if any member sets it; for
        // example, a unique index on "a" and a sparse one on "b" become one unique, sparse index
        // on ["a", "b"].
        String[] fields = indexWithSameId.stream().flatMap(i -> i.getFields().stream())
                .toArray(String[]::new);

        boolean unique = indexWithSameId.stream().anyMatch(PersistentIndex::isUnique);
        boolean sparse = indexWithSameId.stream().anyMatch(PersistentIndex::isSparse);
        boolean inBackground = indexWithSameId.stream().anyMatch(Index::isInBackground);

        return PersistentIndex.on(fields)
                .unique(unique)
                .sparse(sparse)
                .inBackground(inBackground);
    }

    @Override
    protected PersistentIndex buildIndex(Map indexAsMap, String fieldName) {
        // An entry without a name gets a random UUID name; the recognised options are "sparse",
        // "unique" and "background", and any other string is ignored.
        List<?> options = (List<?>) indexAsMap.getOrDefault("options", Collections.emptyList());
        String name = (String) indexAsMap.getOrDefault("name", UUID.randomUUID().toString());

        PersistentIndex index = PersistentIndex.onNamed(name, fieldName);

        if (CollectionUtils.isEmpty(options))
            return index;

        if (options.contains("sparse"))
            index.sparse(true);
        if (options.contains("unique"))
            index.unique(true);
        if (options.contains("background"))
            index.inBackground(true);

        return index;
    }
}
