package sx.microservices.management.context;

/**
 * The context of a caller, as made from an incoming request.
 */
public interface UserContext {
}
