package sx.microservices.registry.handlers.error;

import io.micronaut.http.HttpStatus;

/**
 * Base of the registry's errors. The message is the formatter with each {@code {}} replaced by the
 * next variable; placeholders without a variable stay as they are.
 */
public abstract class RegistryException extends RuntimeException {

    protected RegistryException(String formatter, Object... vars) {
        super(format(formatter, vars));
    }

    protected RegistryException(String formatter, Throwable cause, Object... vars) {
        super(format(formatter, vars), cause);
    }

    /**
     * @return the HTTP status reported to clients
     */
    public HttpStatus status() {
        return HttpStatus.INTERNAL_SERVER_ERROR;
    }

    private static String format(String formatter, Object... vars) {
        if (formatter == null || vars == null || vars.length == 0) {
            return formatter;
        }
        final StringBuilder message = new StringBuilder(formatter.length() + 16 * vars.length);
        int from = 0;
        for (Object var : vars) {
            final int at = formatter.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            message.append(formatter, from, at).append(var);
            from = at + 2;
        }
        return message.append(formatter, from, formatter.length()).toString();
    }
}
