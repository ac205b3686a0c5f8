package sx.microservices.registry.handlers;

/**
 * An element of an ordered chain. Natural order is ascending {@link #getOrder() order}.
 */
public interface Chained extends Comparable<Chained> {

    /**
     * @return the position in the chain, lower runs first
     */
    int getOrder();

    @Override
    default int compareTo(Chained other) {
        // Integer.compare, since subtraction overflows for orders such as Integer.MIN_VALUE.
        return Integer.compare(getOrder(), other.getOrder());
    }
}
