package sx.microservices.registry.handlers;

/**
 * When a {@link Handler} runs relative to the storage call.
 */
public enum HandlerStage {
    BEFORE,
    AFTER
}
