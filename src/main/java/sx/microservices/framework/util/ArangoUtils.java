/*
 * Wraps ArangoDB driver cursors and errors for the framework. collect and stream first pass each
 * cursor through logOrFail, which logs warnings grouped by code and throws a DatabaseException
 * built from the most frequent code. When debug is on, it then logs the server execution time. log
 * does the same logging but never throws. getDbException walks the cause chain to the first
 * ArangoDBException, or else to the deepest cause, and maps it to a typed framework exception
 * using driver error numbers and two fixed messages; throwDbException throws that result.
 */
package sx.microservices.framework.util;

import com.arangodb.ArangoCursor;
import com.arangodb.ArangoDBException;
import com.arangodb.entity.CursorEntity;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;

import sx.microservices.framework.error.DatabaseConstraintException;
import sx.microservices.framework.error.DatabaseException;
import sx.microservices.framework.error.DatabaseStorageException;
import sx.microservices.framework.error.DatabaseTimeoutException;
import sx.microservices.framework.error.DatabaseUnavailableException;
import sx.microservices.framework.error.TransactionConflictException;
import sx.microservices.framework.error.TransactionLifetimeException;
import sx.microservices.framework.error.TransactionLockTimeoutException;
import sx.microservices.framework.error.ViewException;

public final class ArangoUtils {

  /**
   * Compared exactly against the message of an ArangoDBException that has no error number, to tell
   * an unreachable server from other driver failures.
   */
  private static final String UNAVAILABLE_MESSAGE = "Cannot contact any host!";
  /**
   * Compared exactly against the message of the root IOException, or of its direct cause, so that
   * a dropped connection is reported as unavailable.
   */
  private static final String REACHED_END_MESSAGE = "Reached the end of the stream.";

  /**
   * Prefixes the collection name, so "users" yields "v_users".
   */
  public static String getViewName(String collectionName) {
    return "v_" + collectionName;
  }

  /**
   * Warnings are checked before anything is read, so a cursor with warnings throws without
   * downloading its remaining batches. Otherwise asListRemaining reads everything still pending,
   * and the elapsed wall time is logged at trace level.
   */
  public static <D> List<D> collect(ArangoCursor<D> c, Logger log, String operation) {
    logOrFail(c, log, operation);

    long started = System.currentTimeMillis();
    var results = c.asListRemaining();
    long ended = System.currentTimeMillis() - started;

    log.trace("Cursor Download for '{}' operation took '{}' millis", operation, ended);

    return results;
  }

  /**
   * Only the warning check runs here; the returned stream is not read, so iteration happens as the
   * caller consumes it.
   */
  public static <D> Stream<D> stream(ArangoCursor<D> c, Logger log, String operation) {
    logOrFail(c, log, operation);

    return c.stream();
  }

  /**
   * Returns the same cursor so calls can be chained.
   */
  public static <D> ArangoCursor<D> logOrFail(ArangoCursor<D> cursor, Logger log, String operation) {
    if (!cursor.getWarnings().isEmpty()) {
      // Grouping by code means ten warnings sharing one code give a single log line with count 10
      // and the first warning's message.
      Map<Integer, List<CursorEntity.Warning>> warnings = cursor.getWarnings().stream().collect(
          Collectors.groupingBy(CursorEntity.Warning::getCode)
      );

      if (log.isErrorEnabled()) {
        warnings.forEach(
            (code, w) -> log.error("Cursor '{}' operation got '{}' Errors with Code '{}' and message: {}",
                operation, w.size(), code, w.get(0).getMessage())
        );
      }

      // Fail with the most frequent warning
      throw warnings.entrySet().stream()
          .max(Comparator.comparingInt(e -> e.getValue().size()))
          .map(e -> new DatabaseException(e.getValue().get(0)))
          .orElseGet(() -> new DatabaseException(cursor.getWarnings().iterator().next()));
    }

    if (log.isDebugEnabled()) {
      // Scales by 100000, floors, then divides by 100, so 0.0123456 becomes 1234.56, then 1234,
      // then 12.34. This is seconds shown as milliseconds, truncated to two decimals.
      double took = Math.floor(cursor.getStats().getExecutionTime() * 100000) / 100;
      log.debug("Cursor logging '{}' operation execution took '{}' millis", operation, took);
    }

    return cursor;
  }

  /**
   * Logs exactly as logOrFail does but never throws, so the caller goes on with a cursor that
   * produced warnings.
   */
  public static <D> ArangoCursor<D> log(ArangoCursor<D> cursor, Logger log, String operation) {
    if (!cursor.getWarnings().isEmpty()) {
      if (log.isErrorEnabled()) {
        cursor.getWarnings().stream().collect(
            Collectors.groupingBy(CursorEntity.Warning::getCode)
        ).forEach(
            (code, w) -> log.error("Cursor '{}' operation got '{}' Errors with Code '{}' and message: {}",
                operation, w.size(), code, w.get(0).getMessage())
        );
      }
    }

    if (log.isDebugEnabled()) {
      double took = Math.floor(cursor.getStats().getExecutionTime() * 100000) / 100;
      log.debug("Cursor logging '{}' operation execution took '{}' millis", operation, took);
    }

    return cursor;
  }

  /**
   * The generic return type lets the call stand where a value is expected, such as in a ternary or
   * orElseGet, even though it always throws.
   */
  public static <T> T throwDbException(Throwable e) {
    throw getDbException(e, Collections.emptyList());
  }

  /**
   * collections is passed through to the lock-timeout, conflict and view exceptions.
   */
  public static <T> T throwDbException(Throwable e, Collection<String> collections) {
    throw getDbException(e, collections);
  }

  public static DatabaseException getDbException(Throwable throwable) {
    return getDbException(throwable, Collections.emptyList());
  }

  /**
   * Order matters: an existing DatabaseException is returned untouched before any mapping, and the
   * timeout and IOException checks run before the error-number switch.
   */
  public static DatabaseException getDbException(Throwable throwable, Collection<String> collections) {
    Throwable cause = getRootCause(throwable);

    if (cause instanceof DatabaseException) {
      return (DatabaseException) cause;
    }

    if (cause instanceof TimeoutException) {
      return new DatabaseTimeoutException();
    }

    // Also looks one level below the root cause. If the message is not the end-of-stream text,
    // control falls through to the later checks.
    if (cause instanceof IOException || cause.getCause() instanceof IOException) {
      String msg = cause.getCause() == null ? cause.getMessage() : cause.getCause().getMessage();
      if (REACHED_END_MESSAGE.equals(msg)) {
        return new DatabaseUnavailableException(
            "Database has unexpectedly terminated connection, this may be due to database been overwhelmed with requests or is in unstable condition."
        );
      }
    }

    if (cause instanceof ArangoDBException) {
      ArangoDBException e = (ArangoDBException) cause;
      Collection<String> colNames;
      // "edges" is dropped only when other names are present. For example, ["orders","edges"]
      // becomes {"orders"}, while ["edges"] alone is kept. The copy leaves the caller's collection
      // unchanged, and the view case still receives the original collections.
      if (collections.size() > 1 && collections.contains("edges")) {
        colNames = new HashSet<>(collections);
        colNames.remove("edges");
      } else {
        colNames = collections;
      }
      // With no server error number, only the message can identify an unreachable host.
      if (e.getErrorNum() == null) {
        if (UNAVAILABLE_MESSAGE.equals(e.getMessage())) {
          return new DatabaseUnavailableException(e);
        }

        return new DatabaseException(e);
      }
      // Any error number not listed falls back to a plain DatabaseException.
      switch (e.getErrorNum()) {
        case 18:
          return new TransactionLockTimeoutException(colNames, e);
        case 1104:
          return new DatabaseStorageException(e);
        case 1200:
          return new TransactionConflictException(colNames, e);
        case 1203:
          return new ViewException("Collection or view not found. Search Indexes or Primary Sort are probably not configured for Collections: {}",
              collections, e);
        case 1207:
        case 1210:
          return new DatabaseConstraintException(e);
        case 1305:
          return new DatabaseUnavailableException(e);
        case 1500:
          return new DatabaseTimeoutException(e);
        case 1655:
          return new TransactionLifetimeException(e.getMessage(), e);
        default:
          return new DatabaseException(e);
      }
    }
    // A root cause that is not from the driver keeps its message and is attached as the cause.
    return new DatabaseException(cause.getMessage(), cause);
  }

  /**
   * Stops at the first ArangoDBException even if it has its own cause, so a driver exception is
   * still mapped by its error number; otherwise it returns the deepest cause.
   */
  private static Throwable getRootCause(Throwable e) {
    if (!(e instanceof ArangoDBException) && e.getCause() != null) {
      return getRootCause(e.getCause());
    }

    return e;
  }

  private ArangoUtils() {
    throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
  }
}
