package com.beltefen.iap.logging.handler;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.logging.ErrorManager;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Executes the statements that write {@link LogRecord}s into a database.
 */
public abstract class AbstractStatementExecutor {

  private static final Logger LOGGER = Logger.getLogger("com.ixtatia.iap.logging");

  /** Connection factory to get JDBC connection. */
  protected final JdbcConnectionFactory conFactory;

  /** Schema name. */
  protected final String schema;

  /** Table name. */
  protected final String table;

  /** List of columns. */
  protected final List columns;

  /** Length map. */
  protected final Map columnLengthMap;

  private ErrorManager errorManager;

  /**
   * The list and map are stored as passed, so later changes made by the caller are seen here.
   */
  protected AbstractStatementExecutor(JdbcConnectionFactory conFactory, String schema,
      String table, List columns, Map columnLengthMap) {
    this.conFactory = conFactory;
    this.schema = schema;
    this.table = table;
    this.columns = columns;
    this.columnLengthMap = columnLengthMap;
  }

  /**
   * Inserts Logrecord into database.
   *
   * @param record
   *          LogRecord
   */
  protected abstract void insert(LogRecord record);

  /**
   * Sets error manager.
   *
   * @param errorManager
   *          errorManager to set
   */
  protected void setErrorManager(ErrorManager errorManager) {
    this.errorManager = errorManager;
  }

  /**
   * Gets a connection from the connection factory.
   *
   * @return currently active connection.
   * @throws SQLException
   *           if no connection can be created
   */
  protected Connection getConnection() throws SQLException {
    return conFactory.getConnection();
  }

  /**
   * Creates a new connection by using the connection factory.
   *
   * @return newly created connection.
   * @throws SQLException
   *           if no connection can be created
   */
  protected Connection createNewConnection() throws SQLException {
    return conFactory.createNewConnection();
  }

  /**
   * Closes the used connection using the connection factory.
   */
  protected void closeConnection() {
    conFactory.closeConnection();
  }

  /**
   * Closes the given statement.
   *
   * @param stmt
   *          the statement to close
   */
  protected void close(final Statement stmt) {
    // A null statement is accepted. A failing close is logged and reported but not rethrown, so
    // the caller's cleanup continues.
    LOGGER.log(Level.FINER, "Trying to close statement: {0}", stmt);
    try {
      if (stmt != null) {
        stmt.close();
        LOGGER.log(Level.FINER, "Statement closed");
      }
    } catch (SQLException e) {
      LOGGER.log(Level.WARNING, "LGG1901|Failed to close statement: {0}, reason: {1}",
          new Object[]{stmt, e});
      reportError("Failed to close statement", e, ErrorManager.CLOSE_FAILURE);
    }
  }

  /**
   * Reports an error to ErrorManager.
   *
   * @param msg
   *          message to report
   * @param ex
   *          the Exception which caused the error which will be reported. Can be {@code null}.
   * @param code
   *          code
   */
  protected void reportError(final String msg, final Exception ex, final int code) {
    // Without an error manager the report is dropped; the warning logged by the caller is then the
    // only trace.
    if (errorManager != null) {
      errorManager.error(msg, ex, code);
    }
  }

}
