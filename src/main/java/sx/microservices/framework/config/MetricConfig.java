/*
 * String constants for metric names, tag keys and tag values; both metric names are built from the
 * shared prefix.
 */
package sx.microservices.framework.config;

public class MetricConfig {

  public static final String METRIC_PREFIX = "registry_";

  public static final String TAG_SCHEMA = "schema";
  public static final String TAG_STATUS = "status";
  public static final String TAG_OPERATION = "operation";

  public static final String STATUS_SUCCESS = "success";
  public static final String STATUS_FAILED = "fail";

  /**
   * Plain concatenation gives "registry_storage_operation_execution".
   */
  public static final String METRIC_STORAGE = METRIC_PREFIX + "storage_operation_execution";
  public static final String METRIC_DOCUMENTS = METRIC_PREFIX + "storage_documents_processed";

  public static final String TAG_CODE = "code";
}
