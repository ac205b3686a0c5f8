/*
 * Holds an AQL text with its bind variables. Setters mutate and return the same instance for
 * chaining, and an empty text marks a fragment as absent.
 */
package sx.microservices.framework.storage.query;

import io.micronaut.core.util.CollectionUtils;
import io.micronaut.core.util.StringUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Query {
    private final String query;
    /**
     * Starts as the shared immutable empty map and is replaced by a HashMap on the first real
     * insert, so queries without variables allocate nothing.
     */
    private Map<String, Object> bindVariables = Collections.emptyMap();

    public Query(String query) {
        this.query = query;
    }

    public static Query empty() {
        return new Query("");
    }

    public boolean isEmpty() {
        return StringUtils.isEmpty(query);
    }

    /**
     * Null or empty maps are dropped. The cast sends a non-empty map to the Object overload rather
     * than back into this one.
     */
    public Query variable(String key, Map<?, ?> value) {
        if (CollectionUtils.isEmpty(value)) {
            return this;
        }
        return variable(key, (Object) value);
    }

    public Query variable(String key, Collection<?> value) {
        if (CollectionUtils.isEmpty(value)) {
            return this;
        }
        return variable(key, (Object) value);
    }

    /**
     * A null or empty key is ignored, but a null value under a valid key is stored.
     */
    public Query variable(String key, Object value) {
        if (StringUtils.isEmpty(key)) {
            return this;
        }
        if (this.bindVariables.isEmpty()) {
            this.bindVariables = new HashMap<>();
        }
        this.bindVariables.put(key, value);
        return this;
    }

    public Query variables(Map<String, Object> variables) {
        if (CollectionUtils.isEmpty(variables)) {
            return this;
        }
        if (this.bindVariables.isEmpty()) {
            this.bindVariables = new HashMap<>();
        }
        this.bindVariables.putAll(variables);
        return this;
    }

    public String getQuery() {
        return query;
    }

    public Map<String, Object> getVars() {
        return bindVariables;
    }
}
