/*
 * Immutable holder of two values with no equals or hashCode override, so two pairs compare by
 * identity.
 */
package sx.microservices.framework.model;

/**
 * Two values carried together; either may be null.
 */
public final class Pair<L, R> {

    private final L left;
    private final R right;

    /**
     * Private, so of is the only way to build one.
     */
    private Pair(L left, R right) {
        this.left = left;
        this.right = right;
    }

    public static <L, R> Pair<L, R> of(L left, R right) {
        return new Pair<>(left, right);
    }

    public L getLeft() {
        return left;
    }

    public R getRight() {
        return right;
    }
}
