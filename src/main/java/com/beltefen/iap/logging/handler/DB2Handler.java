package com.beltefen.iap.logging.handler;

import com.beltefen.iap.logging.InitializationException;
import com.beltefen.iap.logging.LoggingFactory;
import com.beltefen.iap.logging.internal.TypedProperties;
import com.ibm.websphere.asynchbeans.Work;
import com.ibm.websphere.asynchbeans.WorkException;
import com.ibm.websphere.asynchbeans.WorkItem;
import com.ibm.websphere.asynchbeans.WorkManager;

import dcx.tools.util.common.text.StringUtil;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.ErrorManager;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * The <code>DB2Handler</code> defines a <code>java.util.logging.Handler</code> which inserts log
 * records into a DB2 database. The following properties can be specified: <br>
 * <table border="1">
 * <tr>
 * <th>Property</th>
 * <th>Description</th>
 * <th>Default value</th>
 * </tr>
 * <tr>
 * <td>{@link DB2Handler#PROP_SCHEMA}</td>
 * <td>The schema name of the table which shall be accessed.</td>
 * <td>{@link DB2Handler#DEFAULT_SCHEMA}</td>
 * </tr>
 * <tr>
 * <td>{@link DB2Handler#PROP_TABLE}</td>
 * <td>The table name to which the log records shall be inserted.</td>
 * <td>{@link DB2Handler#DEFAULT_TABLE}</td>
 * </tr>
 * <tr>
 * <td>{@link DB2Handler#PROP_COLUMNS}</td>
 * <td>A comma seperated list of the columns of the table which shall be used for the record
 * insertion. If a value is specified it must be exactly one of the following strings:
 * {@link DB2HandlerColumns#TIMESTAMP}, {@link DB2HandlerColumns#LEVEL},
 * {@link DB2HandlerColumns#MESSAGEID}, {@link DB2HandlerColumns#LOGGERNAME},
 * {@link DB2HandlerColumns#MESSAGE}, {@link DB2HandlerColumns#SOURCECLASS},
 * {@link DB2HandlerColumns#SOURCEMETHOD}, {@link DB2HandlerColumns#THREADID},
 * {@link DB2HandlerColumns#PROCESSID}, {@link DB2HandlerColumns#TRANSACTIONID},
 * {@link DB2HandlerColumns#CLUSTERMEMBER}, {@link DB2HandlerColumns#VERSION},
 * {@link DB2HandlerColumns#LONGTEXT}, {@link DB2HandlerColumns#CUSTOM_USERINFO},{@link
 * DB2HandlerColumns#CUSTOM_CORRELATION_ID} . </td>
 * <td>{@link DB2Handler#DEFAULT_COLUMNS}</td>
 * </tr>
 * <tr>
 * <td>{@link DB2Handler#PROP_USE_PREP_STATEMENT}</td>
 * <td>Indicates whether a <code>PreparedStatement</code> shall be used for the record insertion.
 * </td>
 * <td>{@link DB2Handler#DEFAULT_USE_PREP_STATEMENT}</td>
 * </tr>
 * <tr>
 * <td>{@link DB2Handler#PROP_DATASOURCE}</td>
 * <td>The JNDI name of the <code>DataSource</code> which shall be used to get the connection.</td>
 * <td>{@link DB2Handler#DEFAULT_DATASOURCE}</td>
 * </tr>
 * <tr>
 * <td>{@link DB2Handler#PROP_USE_WORKMANAGER}</td>
 * <td>Whether the JNDI WorkManager shall be used to perform the record inserts asynchronously.</td>
 * <td>{@link DB2Handler#DEFAULT_USE_WORKMANAGER}</td>
 * </tr>
 * <tr>
 * <td>{@link DB2Handler#PROP_WORKMANAGER}</td>
 * <td>The JNDI name of the <code>WorkManager</code>.</td>
 * <td>{@link DB2Handler#DEFAULT_WORKMANAGER_NAME}</td>
 * </tr>
 * 
 * </table>
 * @see com.beltefen.iap.logging.IapLogRecord
 */
public class DB2Handler extends AbstractDatabaseHandler implements AsyncBufferHandlerIncompatible,
    DB2HandlerColumns {

  private static Logger logger = Logger.getLogger("com.ixtatia.iap.logging");

  /**
   * The name of the Database Schema to be used.
   */
  public static final String PROP_SCHEMA = "schema";

  /**
   * The name of the Database Table to be used.
   */
  public static final String PROP_TABLE = "table";

  /**
   * The name of the DataSource to be used.
   */
  public static final String PROP_DATASOURCE = "dataSourceName";

  /**
   * The JNDI name of the WorkManager to be used.
   */
  public static final String PROP_WORKMANAGER = "workManagerName";
  /**
   * Indicates whether the WorkManager shall be used to perfom the logging asynchronously. Possible
   * values: true | false
   */
  public static final String PROP_USE_WORKMANAGER = "useWorkManager";
  /**
   * The name of the Columns to be used for the logging.
   */
  public static final String PROP_COLUMNS = "columns";

  /**
   * Indicates whether a PreparedStatement shall be used for the record insertion. Possible values:
   * true | false
   */
  public static final String PROP_USE_PREP_STATEMENT = "usePreparedStatement";

  /**
   * The default name of the DB2 Schema.
   */
  final static String DEFAULT_SCHEMA = "DB2ADMIN";

  final static String DEFAULT_TABLE = "MESSAGELOG";

  final static String DEFAULT_DATASOURCE = "jdbc/Logging";

  final static String DEFAULT_WORKMANAGER_NAME = "wm/Logging";

  final static boolean DEFAULT_USE_WORKMANAGER = true;

  /**
   * The default value of the property to use a PreparedStatement.
   */
  final static boolean DEFAULT_USE_PREP_STATEMENT = true;

  /**
   * The default columns to be used for the Database logging.
   */
  final static String[] DEFAULT_COLUMNS = {TIMESTAMP, LEVEL, MESSAGEID, LOGGERNAME, MESSAGE,
      SOURCECLASS, SOURCEMETHOD, THREADID, PROCESSID, TRANSACTIONID, CLUSTERMEMBER, VERSION,
      CUSTOM_CORRELATION_ID, CUSTOM_USERINFO};

  /** The Database Schema to be used */
  private String schema = DEFAULT_SCHEMA;

  /** The DB2 Table to be used */
  private String table = DEFAULT_TABLE;

  /** The JNDI name of the DataSource to use */
  private String dataSourceName = DEFAULT_DATASOURCE;

  /** The JNDI name of the WorkManager to use */
  private String workManagerName = DEFAULT_WORKMANAGER_NAME;

  private boolean useWorkManager = DEFAULT_USE_WORKMANAGER;

  /** Indicates whether a PreparedStatement will be used for the record insertion */
  private boolean usePreparedStatement = DEFAULT_USE_PREP_STATEMENT;

  /** The column names to be used for the logging */
  private List columns = StringUtil.current().asList(DEFAULT_COLUMNS);

  /** Executor handling the statements */
  private AbstractStatementExecutor executor;

  private WorkManager workManager;

  private Work db2Work;

  private WorkItem workItem;

  /**
   * Inserts the Record into the DB2 Database.
   * 
   * @param record LogRecord to be logged
   */
  protected void insertSynchronously(LogRecord record) {
    executor.insert(record);
  }

  /**
   * Asynchronous insertion is exactly the useWorkManager setting.
   */
  protected boolean isDoInsertAsynchronously() {
    return useWorkManager;
  }

  protected String getName() {
    return "DB2 Handler";
  }

  protected AbstractStatementExecutor getExecutor() {
    return executor;
  }

  /**
   * Each property replaces its default only when present. The first invalid value throws, and
   * fields read before it stay changed.
   */
  protected void internalInit(TypedProperties props, LoggingFactory factory)
  throws InitializationException {
    // Get properties which alter configuration
    if (props.containsKey(PROP_DATASOURCE)) {
      dataSourceName = props.getProperty(PROP_DATASOURCE);
    }
    if (props.containsKey(PROP_USE_WORKMANAGER)) {
      if (!props.isBoolean(PROP_USE_WORKMANAGER)) {
        String error = "Invalid value of property <" + PROP_USE_WORKMANAGER + ">: "
        + props.getProperty(PROP_USE_WORKMANAGER) + " Valid values are: [true|false]";
        logger.log(Level.SEVERE, "LGG0419|" + error);
        throw new InitializationException("LGG0402X", error);
      }
      useWorkManager = props.getBooleanProperty(PROP_USE_WORKMANAGER);
    }
    if (props.containsKey(PROP_WORKMANAGER)) {
      workManagerName = props.getProperty(PROP_WORKMANAGER);
    }
    if (props.containsKey(PROP_SCHEMA)) {
      schema = props.getProperty(PROP_SCHEMA);
    }
    if (props.containsKey(PROP_TABLE)) {
      table = props.getProperty(PROP_TABLE);
    }
    if (props.containsKey(PROP_COLUMNS)) {
      // The configured list replaces the defaults entirely. Names must match the constant values
      // exactly, including case, and duplicates are not rejected.
      columns = props.getMultiValuePropertyAsList(PROP_COLUMNS);
      List invalidColumns = getInvalidColumns(columns);
      if (invalidColumns.size() > 0) {
        String error = "Invalid columns: " + invalidColumns;
        logger.log(Level.SEVERE, "LGG0404|" + error);
        throw new InitializationException("LGG0401X", error);
      }
    }
    if (props.containsKey(PROP_USE_PREP_STATEMENT)) {
      if (!props.isBoolean(PROP_USE_PREP_STATEMENT)) {
        String error = "Invalid value of property <" + PROP_USE_PREP_STATEMENT + ">: "
        + props.getProperty(PROP_USE_PREP_STATEMENT) + " Valid values are: [true|false]";
        logger.log(Level.SEVERE, "LGG0400|" + error);
        throw new InitializationException("LGG0400X", error);
      }
      usePreparedStatement = props.getBooleanProperty(PROP_USE_PREP_STATEMENT);
      // Runs after the columns property, so it also strips LONGTEXT from a configured list.
      // List.remove drops only the first occurrence. The default columns never include LONGTEXT.
      if (!usePreparedStatement) {
        columns.remove(DB2HandlerColumns.LONGTEXT);
        logger
        .log(
            Level.WARNING,
        "LGG0405|Property usePreparedStatement is set to false. Therefore LONGTEXT column will not be supported.");
      }
    }
  }

  /**
   * Returns the names that are not values of the public DB2HandlerColumns constants, in input
   * order with duplicates kept. An empty list means every name is valid.
   */
  List getInvalidColumns(List columnNames) {
    List invalidColumns = new ArrayList();
    Field[] fieldArr = DB2HandlerColumns.class.getFields();
    List fields = new ArrayList();
    for (int i = 0; i < fieldArr.length; i++) {
      try {
        // The interface constants are static, so no instance is needed.
        fields.add(fieldArr[i].get(null).toString());
      } catch (IllegalAccessException e) {
        // won't happen
      }
    }
    for (Iterator it = columnNames.iterator(); it.hasNext();) {
      String column = (String) it.next();
      if (!fields.contains(column)) {
        invalidColumns.add(column);
      }
    }
    return invalidColumns;
  }

  protected void setupDBConnection() throws Exception {
    // Both JNDI names are resolved in the component's java:comp/env namespace, so "jdbc/Logging"
    // is looked up as "java:comp/env/jdbc/Logging".
    String prefix = "java:comp/env/";
    Context ctx = new InitialContext();
    // Initialize the DataSource
    initDBConnection(ctx, prefix + dataSourceName);
    // The data source comes first, so a failed lookup aborts before any work is started. The
    // WorkManager is looked up only in asynchronous mode.
    if (isDoInsertAsynchronously()) {
      initAsynchBean(ctx, prefix + workManagerName);
    }
  }

  protected boolean join() {
    ArrayList list = new ArrayList();
    list.add(workItem);
    // Waits at most DEFAULT_CLOSE_TIMEOUT (3000) ms for the single insert work item. With only one
    // item in the list, the join mode flag makes no difference.
    return workManager.join(list, false, DEFAULT_CLOSE_TIMEOUT);
  }

  /**
   * Lookup the DataSource with the given JNDI-Name and create the executor.
   * 
   * @throws Exception
   */
  void initDBConnection(Context ctx, String dataSourceName) throws Exception {
    // This connection only reads column metadata and is always closed in the finally block. The
    // executor gets its connections through the factory instead.
    Connection connection = null;
    try {
      // Lookup DataSource
      DataSource dataSource = lookupDataSource(ctx, dataSourceName);
      JdbcConnectionFactory conFactory = new JdbcConnectionFactory(dataSource);
      logger.log(Level.INFO, "LGG0420|DataSource {0} successfully looked up", dataSourceName);
      // Get the Connection to DB2 Database
      connection = dataSource.getConnection();
      // Get the lengths of all the columns of the Table
      Map columnLengthMap = getColumnLengths(connection, schema + '.' + table);
      // Set the Executor
      if (usePreparedStatement) {
        executor =
          new PreparedStatementExecutor(conFactory, schema, table, columns, columnLengthMap);
        logger.log(Level.FINER, "PreparedStatementExecutor set");
      } else {
        executor = new StatementExecutor(conFactory, schema, table, columns, columnLengthMap);
        logger.log(Level.FINER, "StatementExecutor set");
      }
      // Placed after the executor is created in either branch, so both kinds receive this
      // handler's ErrorManager.
      executor.setErrorManager(getErrorManager());
    } catch (SQLException e) {
      // Failures are logged, reported to the ErrorManager and rethrown, so initialization fails.
      logger.log(Level.SEVERE, "LGG0403|Could not create database connection: {0}", e);
      reportError("Could not create database connection", e, ErrorManager.GENERIC_FAILURE);
      throw e;
    } catch (NamingException e) {
      String error = "The datasource " + dataSourceName + " could not be found";
      logger.log(Level.SEVERE, "LGG0401|" + error);

      reportError(error, e, ErrorManager.GENERIC_FAILURE);
      throw e;
    } finally {
      if (connection != null) {
        try {
          connection.close();
        } catch (SQLException e) {
          logger.log(Level.WARNING, "LGG0409|Failed to close connection: {0}, reason: {1}",
              new Object[] {connection, e});
          reportError("Failed to close connection", e, ErrorManager.CLOSE_FAILURE);
        }
      }
    }
  }

  /**
   * Lookup the WorkManager with the given JNDI-Name and start the insert work.
   * 
   * @throws Exception
   */
  void initAsynchBean(Context ctx, String workManagerName) throws Exception {
    try {
      workManager = lookupWorkManager(ctx, workManagerName);
      logger.log(Level.INFO, "LGG0411|WorkManager {0} successfully looked up", workManagerName);
      // Make the InsertWork
      db2Work = new InsertWork();
      // The boolean asks the WorkManager to run the work as a daemon.
      workItem = workManager.startWork(db2Work, true);
    } catch (NamingException e) {
      String error = "The workmanager " + workManagerName + " could not be found";
      logger.log(Level.SEVERE, "LGG0412|" + error);
      reportError(error, e, ErrorManager.GENERIC_FAILURE);
      throw e;
    } catch (WorkException e) {
      String error = "The WorkManager was not able to start the Work, reason: " + e.getMessage();
      logger.log(Level.SEVERE, "LGG0414|" + error);
      reportError(error, e, ErrorManager.GENERIC_FAILURE);
      throw e;
    }
  }

  /**
   * @param ctx context used for looking up the data source
   * @param dataSourceName the JNDI-name of the data source
   * @return the DataSource for the DatabaseHandler
   * @throws NamingException thrown by JNDI if lookup failed
   */
  protected DataSource lookupDataSource(Context ctx, String dataSourceName) throws NamingException {
    return (DataSource) ctx.lookup(dataSourceName);
  }

  /**
   * @param ctx context used for looking up the workmanager
   * @param workManagerName the JNDI-name of the workmanager
   * @return the WorkManager for the DatabaseHandler
   * @throws NamingException thrown by JNDI if lookup failed
   */
  protected WorkManager lookupWorkManager(Context ctx, String workManagerName)
  throws NamingException {
    return (WorkManager) ctx.lookup(workManagerName);
  }

  /**
   * Returns a <code>Map</code> which maps the column names of the table with their length. Only
   * CHAR, VARCHAR and LONGVARCHAR columns are contained in this <code>Map</code>.
   * 
   * @param connection Connection to DB2 Database
   * @param tableName Table name of DB2 table to get information about the length of columns
   * @return Map mapping the column name to the length of the column
   */
  Map getColumnLengths(Connection connection, String tableName) throws SQLException {
    // Keys are the column names as reported by the driver, and values are the display size. For
    // example, a VARCHAR(254) column maps to 254. Other types, including CLOB, are left out.
    Statement stmt = null;
    ResultSet resultSet = null;
    try {
      stmt = connection.createStatement();
      // Creates a new HashMap with a default load factor of 0.75
      Map columnLengths = new HashMap();
      // Warning, DB2 specific!
      resultSet = stmt.executeQuery("SELECT * FROM " + tableName + " FETCH FIRST ROW ONLY");
      ResultSetMetaData rsmd = resultSet.getMetaData();
      int colCount = rsmd.getColumnCount();
      for (int i = 1; i <= colCount; i++) {
        int colType = rsmd.getColumnType(i);
        if (colType == Types.CHAR || colType == Types.VARCHAR
            || colType == Types.LONGVARCHAR) { // CLOB is excluded
          if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "Length of column {0} is {1}", new Object[] {rsmd.getColumnName(i),new Integer(rsmd.getColumnDisplaySize(i))});
          }
          columnLengths.put(rsmd.getColumnName(i), new Integer(rsmd.getColumnDisplaySize(i)));
        }
      }
      return columnLengths;
    } finally {
			// A failure closing the statement is only logged and reported, so the computed map is
			// still returned.
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				String error = "Failed to close statement, reason: " + e.getMessage();
				logger.log(Level.WARNING, "LGG0410|" + error, e);
				reportError(error, e, ErrorManager.CLOSE_FAILURE);
			}
        if (resultSet != null) {
            resultSet.close();
        }
    }
  }

  /**
   * Returns the columns for the logging.
   * 
   * @return List the columns which are to be used in logging
   */
  List getColumns() {
    return columns;
  }

  boolean isUsePreparedStatement() {
    return usePreparedStatement;
  }

  /**
   * Runs on a WorkManager thread. run starts the asynchronous insertion, and release, called by
   * the WorkManager to stop the work, ends it.
   */
  class InsertWork implements Work {

    public void run() {
      startInsertAsynchronously();
    }

    public void release() {
      finishAsynchronousInsert();
    }
  }

}
