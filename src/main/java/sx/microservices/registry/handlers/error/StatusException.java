package sx.microservices.registry.handlers.error;

/**
 * An error of the handler layer that is not a {@link RegistryException}.
 */
public class StatusException extends RuntimeException {

    public StatusException(String message) {
        super(message);
    }
}
