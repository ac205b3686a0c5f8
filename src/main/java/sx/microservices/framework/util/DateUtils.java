/*
 * Formats dates and times as strings in three fixed patterns: date only, date-time with a literal
 * Z, and date-time with the real offset. Timestamp and Date inputs are turned into instants and
 * rendered in UTC. Local, offset and zoned types are formatted from their own fields, with no
 * conversion.
 */
package sx.microservices.framework.util;

import io.micronaut.core.annotation.NonNull;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

public final class DateUtils {

  private static final String DATE_FORMAT = "yyyy-MM-dd";
  /**
   * The Z is quoted text, not an offset field, so it is always printed as is; LocalDateTime and
   * OffsetDateTime fields are printed without conversion to UTC.
   */
  private static final String DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
  /**
   * XXX prints an offset as +02:00, or as Z when the offset is zero.
   */
  private static final String TIMESTAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

  /**
   * DateTimeFormatter is immutable, so these shared instances and their withZone copies can be
   * used from any thread.
   */
  private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern(DATE_FORMAT);
  private static final DateTimeFormatter DATETIME_FORMATTER = DateTimeFormatter.ofPattern(DATETIME_FORMAT);
  private static final DateTimeFormatter TIMESTAMP_FORMATTER = DateTimeFormatter.ofPattern(TIMESTAMP_FORMAT);

  // Instants carry no zone, so they are formatted in UTC
  public static String getDateISO(@NonNull Timestamp timestamp) {
    return DATE_FORMATTER.withZone(ZoneOffset.UTC).format(timestamp.toInstant());
  }

  public static String getDateISO(@NonNull Date date) {
    return DATE_FORMATTER.withZone(ZoneOffset.UTC).format(date.toInstant());
  }

  public static String getDateISO(@NonNull LocalDateTime dateTime) {
    // Only year, month and day are printed; the time part is dropped.
    return dateTime.format(DATE_FORMATTER);
  }

  public static String getDateISO(@NonNull LocalDate date) {
    return date.format(DATE_FORMATTER);
  }

  public static String getDatetimeISO(@NonNull Timestamp timestamp) {
    return DATETIME_FORMATTER.withZone(ZoneOffset.UTC).format(timestamp.toInstant());
  }

  public static String getDatetimeISO(@NonNull Date date) {
    return DATETIME_FORMATTER.withZone(ZoneOffset.UTC).format(date.toInstant());
  }

  public static String getDatetimeISO(@NonNull LocalDateTime dateTime) {
    return dateTime.format(DATETIME_FORMATTER);
  }

  public static String getDatetimeISO(@NonNull OffsetDateTime dateTime) {
    return dateTime.format(DATETIME_FORMATTER);
  }

  public static String getTimestampISO(@NonNull Timestamp timestamp) {
    return TIMESTAMP_FORMATTER.withZone(ZoneOffset.UTC).format(timestamp.toInstant());
  }

  public static String getTimestampISO(@NonNull Date date) {
    return TIMESTAMP_FORMATTER.withZone(ZoneOffset.UTC).format(date.toInstant());
  }

  public static String getTimestampISO(@NonNull ZonedDateTime dateTime) {
    // The value's own offset is printed, so 10:00 in +02:00 gives 10:00:00.000+02:00.
    return dateTime.format(TIMESTAMP_FORMATTER);
  }

  private DateUtils() {
    throw new UnsupportedOperationException(
        "This is a utility class and cannot be instantiated");
  }
}
