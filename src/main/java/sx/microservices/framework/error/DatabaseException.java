/*
 * Base database error that can carry an HTTP response code, a database error number and a detail
 * text, and derives its HTTP status from them. The formatter constructors leave all three null.
 * The ArangoDBException constructor copies them from the driver exception, and the cursor-warning
 * constructor sets only the error number and detail. Subclasses replace status() with a fixed
 * value.
 */
package sx.microservices.framework.error;

import com.arangodb.ArangoDBException;
import com.arangodb.entity.CursorEntity;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;
import io.micronaut.http.HttpStatus;

import sx.microservices.registry.handlers.error.RegistryException;

public class DatabaseException extends RegistryException {

    /**
     * Null unless the instance was built from an ArangoDBException. A value of 0 is treated like
     * null by status().
     */
    private final Integer httpCode;
    private final Integer errorCode;
    private final String details;

    public DatabaseException(String formatter, Object... vars) {
        super(formatter, vars);
        this.details = null;
        this.httpCode = null;
        this.errorCode = null;
    }

    public DatabaseException(String formatter, Throwable cause, Object... vars) {
        super(formatter, cause, vars);
        this.details = null;
        this.httpCode = null;
        this.errorCode = null;
    }

    /**
     * The driver's message becomes this exception's message, and the driver exception becomes its
     * cause.
     */
    public DatabaseException(ArangoDBException e) {
        super(e.getMessage(), e);
        this.httpCode = e.getResponseCode();
        this.errorCode = e.getErrorNum();
        this.details = e.getErrorMessage();
    }

    /**
     * A cursor warning supplies only a code and a message, so httpCode stays null and status()
     * goes straight to the error-number mapping.
     */
    public DatabaseException(CursorEntity.Warning warning) {
        super(warning.getMessage());
        this.httpCode = null;
        this.errorCode = warning.getCode();
        this.details = warning.getMessage();
    }

    @Nullable
    public Integer getHttpCode() {
        return httpCode;
    }

    @Nullable
    public Integer getErrorCode() {
        return errorCode;
    }

    @Nullable
    public String getDetails() {
        return details;
    }

    @Override
    @NonNull
    public HttpStatus status() {
        // A non-zero HTTP code takes precedence over the error number. For example, a driver
        // response code of 409 gives CONFLICT whatever errorCode holds.
        if (httpCode != null && httpCode != 0) {
            return HttpStatus.valueOf(httpCode);
        } else if (errorCode == null) {
            return HttpStatus.INTERNAL_SERVER_ERROR;
        }
        // map database error numbers to HTTP statuses
        switch (errorCode) {
            case 1104:
                return HttpStatus.INSUFFICIENT_STORAGE;
            case 1655:
                return HttpStatus.GONE;
            case 1207:
            case 1210:
                return HttpStatus.UNPROCESSABLE_ENTITY;
            case 18:
                return HttpStatus.LOCKED;
            case 1203:
                return HttpStatus.METHOD_NOT_ALLOWED;
            case 1202:
                return HttpStatus.NOT_FOUND;
            case 1200:
                return HttpStatus.CONFLICT;
            case 1305:
                return HttpStatus.SERVICE_UNAVAILABLE;
            case 1500:
                return HttpStatus.REQUEST_TIMEOUT;
            // Any error number not listed above falls back to 500.
            default:
                return HttpStatus.INTERNAL_SERVER_ERROR;
        }
    }
}
