/*
 * Time-to-live variant of the shared index extractor: it selects "index" entries whose type is
 * "ttl", builds each one with an expiry given in seconds, and merges indexes that share an id into
 * one composite index with a single expiry.
 */
package sx.microservices.framework.service.schema.extractor;

import io.micronaut.core.util.CollectionUtils;

import jakarta.inject.Named;
import jakarta.inject.Singleton;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import sx.microservices.framework.error.ParameterException;
import sx.microservices.framework.repository.index.Index;
import sx.microservices.framework.repository.index.TTLIndex;

@Named("repositoryIndex")
@Singleton
public class TTLIndexSchemaExtractor extends AbstractIndexSchemaExtractor<TTLIndex> {

    @Override
    protected String getIndexType() {
        return "ttl";
    }

    @Override
    protected TTLIndex groupIndexes(List<TTLIndex> indexWithSameId) {
        String[] fields = indexWithSameId.stream().flatMap(i -> i.getFields().stream())
                .toArray(String[]::new);

        boolean inBackground = indexWithSameId.stream().anyMatch(Index::isInBackground);
        // Members must agree on the expiry in whole seconds: 3600 and 3600 give one 3600-second
        // index, while 3600 and 60 leave two values in the set and the merge throws.
        Set<Long> expireInSeconds = indexWithSameId.stream().map(i -> i.getExpireAfter().toSeconds())
                                                           .collect(Collectors.toSet());

        if (expireInSeconds.size() > 1)
            throw new ParameterException("Composite TTLIndex have different ");

        Duration expireDuration = Duration.ofSeconds(expireInSeconds.iterator().next());

        // The index builds in the background if any member asks for it.
        return TTLIndex.on(expireDuration, fields)
                .inBackground(inBackground);
    }

    @Override
    protected TTLIndex buildIndex(Map indexAsMap, String fieldName) {
        List<?> options = (List<?>) indexAsMap.getOrDefault("options", Collections.emptyList());
        String name = (String) indexAsMap.getOrDefault("name", UUID.randomUUID().toString());

        // expireAfter is read as an Integer count of seconds; the entry's "options" can only
        // switch on "background", and other option strings are ignored.
        Integer expireAfterSeconds = (Integer) indexAsMap.get("expireAfter");

        TTLIndex index = TTLIndex.onNamed(name, Duration.ofSeconds(expireAfterSeconds), fieldName);

        if (CollectionUtils.isEmpty(options))
            return index;

        if (options.contains("background"))
            index.inBackground(true);

        return index;
    }
}
