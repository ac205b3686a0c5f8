package sx.microservices.registry.handlers.security;

import sx.microservices.registry.handlers.model.Transaction;

/**
 * The caller's context passed to every storage operation: free-form properties and the current
 * transaction.
 */
public interface UserContext extends sx.microservices.management.context.UserContext {

    /**
     * @return the property or null
     */
    Object getProperty(String key);

    /**
     * @return the property, or {@code orElse} when it is absent
     */
    <V> V getPropertyOrElse(String key, V orElse);

    /**
     * @return the current transaction or null
     */
    Transaction transaction();

    /**
     * @return the ID of the current transaction or null
     */
    default String transactionId() {
        final Transaction transaction = transaction();
        return transaction == null ? null : transaction.getId();
    }
}
