package sx.microservices.framework.service.configurator.system;

/**
 * Internal phase types which can be extended both in system purposes and custom schema configuration logic.
 * Order corresponds to execution order, but can be adjusted via {@link #before(int)} with {@link #after(int)} helpers.
 * <p>
 * WARN: do not use negative number in {@link #before(int)} or {@link #after(int)}, because enum order enforce unexpected
 * overlapping between entries
 */
public enum ConfiguratorPhase {

    /**
     * Reserved for system phase when synthetic schemas are injected
     */
    SYNTHETIC_SCHEMAS(-300),
    /**
     * General order for repository setup
     */
    REPOSITORY(-200),
    /**
     * General order for storage setup
     */
    STORAGE(-100);

    private final int order;

    ConfiguratorPhase(int position) {
        this.order = position;
    }

    /**
     * Get phase execution order (natural phase order)
     */
    public int getOrder() {
        return order;
    }

    /**
     * Returns next order (AFTER value) for phase execution.
     * However, this result CAN be even after other phases related to same order.
     * In case of collision try increase shift value
     *
     * @param orderToShift custom shift to new order position
     */
    public int after(int orderToShift) {
        // Zero and negative shifts are rejected, so the result always lies strictly after this
        // phase. For example, REPOSITORY.after(50) is -150, between REPOSITORY and STORAGE, while
        // after(100) is -100 and ties with STORAGE.
        if (orderToShift < 1) throw new IllegalArgumentException("Value must be greater than 0!");

        return order + orderToShift;
    }

    /**
     * Returns BEFORE value related to this phase.
     * However, this result CAN be even before other phases related to same order.
     * In case of collision try increase shift value
     *
     * @param orderToShift custom shift to new order position
     */
    public int before(int orderToShift) {
        // Same rule as after. For example, STORAGE.before(100) is -200, which ties with
        // REPOSITORY.
        if (orderToShift < 1) throw new IllegalArgumentException("Value must be greater than 0!");

        return order - orderToShift;
    }
}
