package sx.microservices.registry.handlers.security.impl;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import sx.microservices.registry.handlers.model.Transaction;
import sx.microservices.registry.handlers.security.UserContext;

/**
 * Immutable {@link UserContext}. Made and copied through {@link #builder(sx.microservices.management.context.UserContext)}.
 */
public final class UserContextImpl implements UserContext {

    private final Map<String, Object> properties;
    private final Transaction transaction;

    private UserContextImpl(Map<String, Object> properties, Transaction transaction) {
        this.properties = Collections.unmodifiableMap(new LinkedHashMap<>(properties));
        this.transaction = transaction;
    }

    /**
     * Starts a context from a source. The properties of a {@code UserContextImpl} source and the
     * transaction of any registry {@link UserContext} source are copied; other sources give nothing.
     * A null source gives an empty context, which is how a caller without a context makes the first one.
     *
     * @param source the context to copy, may be null
     * @return the builder
     */
    public static Builder builder(sx.microservices.management.context.UserContext source) {
        return new Builder(source);
    }

    @Override
    public Object getProperty(String key) {
        return properties.get(key);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <V> V getPropertyOrElse(String key, V orElse) {
        return properties.containsKey(key) ? (V) properties.get(key) : orElse;
    }

    @Override
    public Transaction transaction() {
        return transaction;
    }

    @Override
    public String toString() {
        return "UserContext{properties=" + properties + ", transaction=" + transaction + '}';
    }

    public static final class Builder {

        private final Map<String, Object> properties = new LinkedHashMap<>();
        private Transaction transaction;

        private Builder(sx.microservices.management.context.UserContext source) {
            if (source instanceof UserContextImpl) {
                properties.putAll(((UserContextImpl) source).properties);
            }
            if (source instanceof UserContext) {
                transaction = ((UserContext) source).transaction();
            }
        }

        /**
         * Adds or replaces a property.
         */
        public Builder setProperty(String key, Object value) {
            properties.put(key, value);
            return this;
        }

        /**
         * Sets the transaction; null clears it.
         */
        public Builder setTransaction(Transaction transaction) {
            this.transaction = transaction;
            return this;
        }

        public UserContextImpl build() {
            return new UserContextImpl(properties, transaction);
        }
    }
}
