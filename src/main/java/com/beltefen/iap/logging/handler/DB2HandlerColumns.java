package com.beltefen.iap.logging.handler;

/**
 * DB2Handler checks configured column names by reflection against the values of every public
 * constant here, so a new constant becomes a valid column at once. The value counts, not the field
 * name: the correlation id column is configured as "CORRELATIONID".
 */
public interface DB2HandlerColumns {
  /** DB2 column, representing the Timestamp */
  public static final String TIMESTAMP = "TIMESTAMP";

  /** DB2 column, representing the log level */
  public static final String LEVEL = "LEVEL";

  /** DB2 column, representing the message ID */
  public static final String MESSAGEID = "MESSAGEID";

  /** DB2 columns, representing the name of the logger */
  public static final String LOGGERNAME = "LOGGERNAME";

  /** DB2 column, representing the message */
  public static final String MESSAGE = "MESSAGE";

  /** DB2 column, representing the source class */
  public static final String SOURCECLASS = "SOURCECLASS";

  /** DB2 column,representing the source Method */
  public static final String SOURCEMETHOD = "SOURCEMETHOD";

  /** DB2 columns, representing the thread ID */
  public static final String THREADID = "THREADID";

  /** DB2 columns, representing the process ID */
  public static final String PROCESSID = "PROCESSID";

  /** DB2 columns, representing the transaction ID */
  public static final String TRANSACTIONID = "TRANSACTIONID";

  /** DB2 colum, representing the Cluster Member */
  public static final String CLUSTERMEMBER = "CLUSTERMEMBER";

  /** DB2 colum, representing the version */
  public static final String VERSION = "VERSION";

  /**
   * DB2 column for long text. Be aware that LONGTEXT columns are only supported when
   * PreparedStatements are used!
   */
  public static final String LONGTEXT = "LONGTEXT";

  /**
   * DB2 column which represents the custom correlation id.
   */
  public static final String CUSTOM_CORRELATION_ID = "CORRELATIONID";

  /** DB2 column which represents the user information. */
  public static final String CUSTOM_USERINFO = "USERINFO";
}
