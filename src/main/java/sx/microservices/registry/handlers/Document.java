package sx.microservices.registry.handlers;

/**
 * Marker for the documents the handler contracts work on.
 */
public interface Document {
}
