package sx.microservices.registry.handlers;

/**
 * Well-known handler orders. The gaps leave room for handlers in between.
 */
public enum HandlerPhase {
    VALIDATION(100),
    TRANSACTION_START(200),
    TRANSACTION_COMMIT(300);

    private final int order;

    HandlerPhase(int order) {
        this.order = order;
    }

    public int getOrder() {
        return order;
    }
}
