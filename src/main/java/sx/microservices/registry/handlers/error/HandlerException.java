package sx.microservices.registry.handlers.error;

/**
 * A failure raised by a handler; logged with its stack trace.
 */
public class HandlerException extends RuntimeException {

    public HandlerException(String message) {
        super(message);
    }

    public HandlerException(String message, Throwable cause) {
        super(message, cause);
    }
}
