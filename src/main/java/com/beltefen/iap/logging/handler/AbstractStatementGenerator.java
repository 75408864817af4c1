package com.beltefen.iap.logging.handler;

import com.beltefen.iap.logging.Constants;
import com.beltefen.iap.logging.IapLogRecord;
import com.beltefen.iap.logging.internal.JSR47MessageId;
import com.beltefen.iap.logging.internal.MessageFormatter;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Sets statement with log record data.
 */
public abstract class AbstractStatementGenerator implements DB2HandlerColumns {

  /** Max number of message characters. */
  protected static final int MAX_MESSAGE_LENGTH = 32767;

  /** Character encoding. */
  protected static final String LONGTEXT_ENCODING = "UTF-8";

  private static final Logger LOGGER = Logger.getLogger("com.ixtatia.iap.logging");

  /** Whether to use default encoding. */
  protected boolean useDefaultEncoding;

  /** Mapping column name length. */
  protected final Map columnLenghtMap;

  /** Formatter. */
  protected final MessageFormatter formatter = new MessageFormatter();

  /**
   * The length map is stored as passed; cutString reads it on every call.
   */
  protected AbstractStatementGenerator(Map columnLenghtMap) {
    this.columnLenghtMap = columnLenghtMap;
  }

  /**
   * A comma is added only when the buffer is not empty, so appending A then B gives "A,B" with no
   * leading comma. The item itself is appended by the caller.
   */
  protected StringBuffer appendComma(final StringBuffer buf) {
    if (buf.length() != 0) {
      buf.append(',');
    }
    return buf;
  }

  /**
   * Cuts a string if it is too large.
   *
   * @param columnName name of column
   * @param string string value
   *
   * @return maximum allowed string with lenght equals to the lenght specified in the column length map
   */
  protected String cutString(String columnName, String string) {
    // A column with no configured length, or a null string, passes through unchanged. Length is
    // counted in chars: with 8 configured, "ABCDEFGHIJ" becomes "ABCDEFGH".
    Integer length = (Integer) columnLenghtMap.get(columnName);
    if (length != null) { // length configured
      if (string != null && string.length() > length) {
        return string.substring(0, length);
      } else {
        return string;
      }
    } else {
      return string;
    }
  }

  /**
   * generates base statement.
   *
   * @param keys key fields
   * @param values values
   * @param schema schema
   * @param table table name
   * @return statement
   */
  protected String createInsertStatement(String schema, String table, String keys, String values) {
    // Parts are joined verbatim; schema "LOG", table "EVENTS", keys "A,B", values "?,?" give
    // "INSERT INTO LOG.EVENTS (A,B) VALUES (?,?)".
    return new StringBuffer("INSERT INTO ").append(schema).append('.').append(table).append(" (")
        .append(keys).append(") VALUES (").append(values).append(')').toString();
  }

  /**
   * Sets the values of the specified <code>record</code> in the given <code>stmt</code>, only for
   * the columns the table contains.
   *
   * @param stmt
   *          the statement to set
   * @param columns
   *          the list with the columns of the table
   * @param record
   *          the record containing the values to log.
   * @throws SQLException
   *           if some server error occurs
   */
  protected void setup(InsertLogRecordStatement stmt, List columns, LogRecord record)
      throws SQLException {
    // Common columns come first, then the ones specific to the record type; each column is set
    // only if the table lists it.
    handleCommonAttributes(stmt, columns, record);
    if (record instanceof IapLogRecord) {
      handleIapLogRecord(stmt, columns, (IapLogRecord) record);
    } else {
      handleJSR47LogRecord(stmt, columns, record);
    }
  }

  /**
   * Handle common attributes.
   *
   * @param stmt statement
   * @param columns columns
   * @param record LogRecord
   * @throws SQLException if setting a value fails
   */
  private void handleCommonAttributes(InsertLogRecordStatement stmt, List columns,
      LogRecord record) throws SQLException {
    if (columns.contains(TIMESTAMP)) {
      stmt.millis(TIMESTAMP, record.getMillis());
    }
    if (columns.contains(LEVEL)) {
      stmt.level(LEVEL, cutString(LEVEL, record.getLevel().toString()));
    }
    if (columns.contains(LOGGERNAME)) {
      stmt.loggerName(LOGGERNAME, cutString(LOGGERNAME, record.getLoggerName()));
    }
    if (columns.contains(SOURCECLASS)) {
      stmt.sourceClass(SOURCECLASS, cutString(SOURCECLASS, record.getSourceClassName()));
    }
    if (columns.contains(SOURCEMETHOD)) {
      stmt.sourceMethod(SOURCEMETHOD, cutString(SOURCEMETHOD, record.getSourceMethodName()));
    }
    if (columns.contains(THREADID)) {
      // The thread id is written as a decimal string, e.g. 42 becomes "42".
      stmt.threadId(THREADID, Long.valueOf(record.getThreadID()).toString());
    }
  }

  /**
   * Handles JSR 47LogRecord.
   *
   * @param stmt statement
   * @param columns columns
   * @param record LogRecord
   * @throws SQLException if setting a value fails
   */
  private void handleJSR47LogRecord(InsertLogRecordStatement stmt, List columns, LogRecord record)
      throws SQLException {
    // With a prefix, the id goes to MESSAGEID and is removed from the text. Without one, MESSAGEID
    // is set explicitly to NULL and the message is written unchanged.
    if (JSR47MessageId.hasMessageId(record.getMessage())) { // Write message id only if prefix was
      // found
      if (columns.contains(MESSAGEID)) {
        String msgId = JSR47MessageId.extractMessageId(record.getMessage());
        stmt.messageId(MESSAGEID, cutString(MESSAGEID, msgId));
      }

      if (columns.contains(MESSAGE)) {
        // Remove the MsgRecTypeImpId
        String msg = JSR47MessageId.removeMessageId(record.getMessage());
        handleMessage(stmt, msg, record.getParameters(), record.getThrown(),
            columns.contains(LONGTEXT));
      }
    } else { // No message id prefix was found
      if (columns.contains(MESSAGEID)) {
        stmt.setNull(MESSAGEID, Types.VARCHAR);
      }
      if (columns.contains(MESSAGE)) {
        // Write only the original message
        handleMessage(stmt, record.getMessage(), record.getParameters(), record.getThrown(),
            columns.contains(LONGTEXT));
      }
    }
    // A plain record has none of the IAP values, so their configured columns are set NULL.
    setNull(stmt, columns, new String[] {PROCESSID, TRANSACTIONID, CLUSTERMEMBER, VERSION,
        CUSTOM_CORRELATION_ID, CUSTOM_USERINFO});
  }

  /**
   * Handles IapLogRecord.
   *
   * @param stmt statement
   * @param columns columns
   * @param record LogRecord
   * @throws SQLException if setting a value fails
   */
  private void handleIapLogRecord(InsertLogRecordStatement stmt, List columns,
      IapLogRecord record) throws SQLException {
    if (columns.contains(MESSAGEID)) {
      stmt.messageId(MESSAGEID, cutString(MESSAGEID, record.getMessageId()));
    }
    if (columns.contains(MESSAGE)) {
      handleMessage(stmt, record.getMessage(), record.getParameters(), record.getThrown(),
          columns.contains(LONGTEXT));
    }

    if (columns.contains(PROCESSID)) {
      stmt.processId(PROCESSID, cutString(PROCESSID, record.getProcessId()));
    }
    if (columns.contains(CLUSTERMEMBER)) {
      stmt.clusterMember(CLUSTERMEMBER, cutString(CLUSTERMEMBER, record.getClusterMember()));
    }
    if (columns.contains(VERSION)) {
      stmt.version(VERSION, cutString(VERSION, record.getVersion()));
    }
    if (columns.contains(TRANSACTIONID)) {
      stmt.transactionId(TRANSACTIONID, cutString(TRANSACTIONID, record.getTransactionId()));
    }
    Map threadContext = record.getThreadContext();
    // With a null or empty thread context, CORRELATIONID and USERINFO are set NULL. Their values
    // are not cut to a column length.
    if (threadContext != null && threadContext.size() > 0) {
      if (columns.contains(CUSTOM_CORRELATION_ID)) {
        Object correlationId = threadContext.get(Constants.CUSTOM_CORRELATION_ID);
        stmt.customCorrelationId(CUSTOM_CORRELATION_ID,
            correlationId == null ? null : correlationId.toString());
      }
      if (columns.contains(CUSTOM_USERINFO)) {
        Object userInfo = threadContext.get(Constants.CUSTOM_USERINFO);
        stmt.customUserInfo(CUSTOM_USERINFO, userInfo == null ? null : userInfo.toString());
      }
    } else {
      setNull(stmt, columns, new String[] {CUSTOM_CORRELATION_ID, CUSTOM_USERINFO});
    }
  }

  /**
   * Sets NULL for each of the named columns that the table lists.
   */
  private void setNull(InsertLogRecordStatement stmt, List columns, String[] columnNames)
      throws SQLException {
    for (int i = 0; i < columnNames.length; i++) {
      if (columns.contains(columnNames[i])) {
        stmt.setNull(columnNames[i], Types.VARCHAR);
      }
    }
  }

  /**
   * Handles the message.
   *
   * @param stmt statement
   * @param message message
   * @param params parameter
   * @param thrown throwable
   * @param longText whether long text
   * @throws SQLException if setting a value fails
   */
  private void handleMessage(InsertLogRecordStatement stmt, String message, Object[] params,
      Throwable thrown, boolean longText) throws SQLException {
    // longText is true only when the table has a LONGTEXT column; otherwise the formatted text is
    // cut to the MESSAGE length.
    if (longText) { // store a long text message
      handleLongText(stmt, message, params, thrown);
    } else {
      stmt.message(MESSAGE, cutString(MESSAGE, formatter.format(message, params, thrown)));
    }
  }

  /**
   * Handles long message text.
   *
   * @param stmt statement
   * @param message message
   * @param parameters parameters
   * @param thrown throwable
   * @throws SQLException if setting a value fails
   */
  private void handleLongText(InsertLogRecordStatement stmt, String message, Object[] parameters,
      Throwable thrown) throws SQLException {
    // check that the message is a byte[] and extract its bytes
    if (parameters != null && parameters.length > 0 && parameters[0] instanceof byte[]) {
      // A byte[] first parameter is stored raw in LONGTEXT; the message text is not formatted at
      // all and MESSAGE is set null.
      stmt.longMessage(LONGTEXT, (byte[]) parameters[0]);
      stmt.setNull(MESSAGE, Types.LONGVARCHAR);
      return;
    }
    // format the message by default way
    String formattedMsg = formatter.format(message, parameters, thrown);

    // store the formatted message in longtext column if it is to large
    if (formattedMsg.length() > MAX_MESSAGE_LENGTH) {
      // Above 32767 characters (counted in chars, not bytes), the whole text is stored as bytes in
      // LONGTEXT and MESSAGE is set null, so nothing is cut.
      byte[] msgBytes;
      // convert the message into the specified enoding (UTF-8), if possible
      if (!useDefaultEncoding) {
        try {
          msgBytes = formattedMsg.getBytes(LONGTEXT_ENCODING);
        } catch (UnsupportedEncodingException e) {
          LOGGER.log(Level.WARNING,
              "LGG2300|UTF-8 Encoding for Longtext not supported. Using default encoding");
          msgBytes = formattedMsg.getBytes();
          // The fallback sticks: once UTF-8 fails, later long messages go straight to the default
          // encoding.
          useDefaultEncoding = true;
        }
      } else { // we know, that the specified encoding (UTF-8) is not supported by the VM, so
        // use the default enocoding
        msgBytes = formattedMsg.getBytes();
      }
      // store the message bytes in the statement
      stmt.longMessage(LONGTEXT, msgBytes);
      stmt.setNull(MESSAGE, Types.LONGVARCHAR);
    } else {
      // Up to the limit, the text goes to MESSAGE, still cut to its configured column length, and
      // LONGTEXT is cleared.
      stmt.message(MESSAGE, cutString(MESSAGE, formattedMsg));
      stmt.setNull(LONGTEXT, Types.BLOB);
    }
  }
}
