/*
 * Tests DB2Handler against an in-memory Derby database built from messagelog.sql and reached by
 * JNDI name. The data source and a WorkManager are bound once for the class. Each test starts from
 * an empty table and configures a logger whose only handler is "db", plus extra handler keys. It
 * then logs, removes the handler, and reads the rows back keyed by message id. The tests cover
 * plain statements, prepared statements, the WorkManager path, over-long messages, an unused
 * handler, an unknown column and a data source bound only after records were logged.
 */
package com.beltefen.iap.logging.handler;

import static com.beltefen.iap.logging.TestConfig.APP_SETTINGS;
import static com.beltefen.iap.logging.TestConfig.causedBy;
import static com.beltefen.iap.logging.TestConfig.configurationError;
import static com.beltefen.iap.logging.TestConfig.find;
import static com.beltefen.iap.logging.TestConfig.frameworkMessages;
import static com.beltefen.iap.logging.TestConfig.useConfiguration;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.beltefen.iap.logging.ApplicationLogger;
import com.beltefen.iap.logging.Constants;
import com.ibm.websphere.asynchbeans.WorkManager;
import com.ibm.websphere.naming.WsnInitialContextFactory;
import com.ixtatia.iap.logging.internal.UnitTestLogHandler;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.derby.jdbc.EmbeddedDataSource;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * DB2Handlers writing to the table of messagelog.sql in an embedded Derby database, which the
 * tests bind in JNDI together with a WorkManager, as a server administrator would.
 */
public class DB2HandlerTest {

  private static EmbeddedDataSource dataSource;

  @BeforeClass
  public static void playTheServer() throws Exception {
    // Must be set before any InitialContext is created, so that the contexts here and in the
    // handler use this factory.
    System.setProperty(Context.INITIAL_CONTEXT_FACTORY, WsnInitialContextFactory.class.getName());
    dataSource = new EmbeddedDataSource();
    // The memory: database lives only in this JVM, and "create" makes it on the first connection.
    // It is shared by every test in the class.
    dataSource.setDatabaseName("memory:logging");
    dataSource.setCreateDatabase("create");
    // The schema resource sits next to DB2Handler and is passed to execute as one SQL text.
    byte[] schema = DB2Handler.class.getResourceAsStream("messagelog.sql").readAllBytes();
    execute(new String(schema, StandardCharsets.UTF_8));
    Context context = new InitialContext();
    // Bound under java:comp/env/. The expected LGG0401 message below shows the handler puts that
    // prefix in front of a configured dataSourceName.
    context.bind("java:comp/env/jdbc/Logging", dataSource);
    // The WorkManager that the handler uses when useWorkManager is not set to false.
    context.bind("java:comp/env/wm/Logging", new WorkManager());
  }

  private static void execute(String sql) throws Exception {
    try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement()) {
      statement.execute(sql);
    }
  }

  @Before
  public void emptyTable() throws Exception {
    // Runs before each test because the database outlives single tests, so each test sees only its
    // own rows.
    execute("DELETE FROM DB2ADMIN.MESSAGELOG");
  }

  /** The rows of the table by message id, each a map from column name to value. */
  private static Map<String, Map<String, Object>> rows() throws Exception {
    // Keyed by MESSAGEID, so a second row with the same id would replace the first.
    Map<String, Map<String, Object>> rows = new HashMap<String, Map<String, Object>>();
    try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement();
        ResultSet resultSet = statement.executeQuery("SELECT * FROM DB2ADMIN.MESSAGELOG")) {
      ResultSetMetaData meta = resultSet.getMetaData();
      while (resultSet.next()) {
        Map<String, Object> row = new HashMap<String, Object>();
        for (int i = 1; i <= meta.getColumnCount(); i++) {
          // BLOB columns are read as bytes so LONGTEXT can be compared with assertArrayEquals.
          // Other columns are read with getObject.
          row.put(meta.getColumnName(i), meta.getColumnType(i) == java.sql.Types.BLOB
              ? resultSet.getBytes(i) : resultSet.getObject(i));
        }
        rows.put((String) row.get("MESSAGEID"), row);
      }
    }
    return rows;
  }

  private static ApplicationLogger loggerWithDB2Handler(String name, String... handlerKeys) throws Exception {
    // copyOf pads the array with three nulls, filled in below. The caller's handler keys come
    // first, followed by the db handler class and the logger's handler settings.
    String[] lines = Arrays.copyOf(handlerKeys, handlerKeys.length + 3);
    lines[handlerKeys.length] = "handler.db.class=com.beltefen.iap.logging.handler.DB2Handler";
    lines[handlerKeys.length + 1] = name + ".handlers=db";
    lines[handlerKeys.length + 2] = name + ".useParentHandlers=false";
    useConfiguration(APP_SETTINGS, lines);
    return ApplicationLogger.getApplicationLogger(name);
  }

  /** Logs an IAP record with and one without thread context and a plain record, then closes. */
  private static Map<String, Map<String, Object>> writeRecords(String name, String... handlerKeys) throws Exception {
    ApplicationLogger logger = loggerWithDB2Handler(name, handlerKeys);
    // The process id and USERINFO set here are what the IAP record's PROCESSID and USERINFO
    // columns must hold.
    logger.setProcessId("p-1");
    logger.addToThreadContext(Constants.CUSTOM_USERINFO, "alice");
    logger.info("DB0001", "IAP record {0}", "one");
    // A plain JUL record with the id before the bar. Its row must carry MESSAGEID DB0002 and the
    // formatted text "plain record two", but no process id or user info.
    logger.getInternalLogger().log(Level.WARNING, "DB0002|plain record {0}", "two");
    // Removed before DB0003, so that row's null USERINFO shows the context does not linger.
    logger.removeFromThreadContext(Constants.CUSTOM_USERINFO);
    logger.info("DB0003", "without thread context");
    // Rows are read straight after removal. On the WorkManager path, all writes must therefore be
    // finished by the time removal returns.
    logger.removeHandler(logger.getInternalLogger().getHandlers()[0]);
    return rows();
  }

  private static void assertRowsWritten(String name, Map<String, Map<String, Object>> rows) {
    assertEquals(3, rows.size());
    Map<String, Object> iap = rows.get("DB0001");
    assertEquals("IAP record one", iap.get("MESSAGE"));
    assertEquals("INFO", iap.get("LEVEL"));
    assertEquals(name, iap.get("LOGGERNAME"));
    assertEquals("p-1", iap.get("PROCESSID"));
    assertEquals("alice", iap.get("USERINFO"));
    assertNotNull(iap.get("TIMESTAMP"));
    Map<String, Object> plain = rows.get("DB0002");
    assertEquals("plain record two", plain.get("MESSAGE"));
    assertEquals("WARNING", plain.get("LEVEL"));
    // Null even though setProcessId was called, because the plain record carries no process id.
    assertNull(plain.get("PROCESSID"));
    assertNull(plain.get("USERINFO"));
    assertNull(rows.get("DB0003").get("USERINFO"));
  }

  @Test
  public void statementWritesRowsSynchronously() throws Exception {
    // Collects the framework's own messages so the test can check below that plain-statement mode
    // never reports LGG1605.
    UnitTestLogHandler messages = frameworkMessages();
    assertRowsWritten("db.statement", writeRecords("db.statement",
        "handler.db.usePreparedStatement=false", "handler.db.useWorkManager=false"));
    assertNull(find(messages, "LGG1605"));
  }

  @Test
  public void preparedStatementWritesRowsSynchronously() throws Exception {
    assertRowsWritten("db.prepared", writeRecords("db.prepared", "handler.db.useWorkManager=false"));
  }

  @Test
  public void workManagerWritesRowsBeforeCloseReturns() throws Exception {
    // With neither key set, the default settings are used and rows still arrive before removal
    // returns.
    assertRowsWritten("db.async", writeRecords("db.async"));
  }

  @Test
  public void messageAboveTheLimitGoesIntoLongText() throws Exception {
    // Only these three columns are written.
    ApplicationLogger logger = loggerWithDB2Handler("db.longtext",
        "handler.db.useWorkManager=false", "handler.db.columns=MESSAGEID, MESSAGE, LONGTEXT");
    // A 32768-character message, which the assertions below treat as above the limit for MESSAGE.
    char[] text = new char[32768];
    Arrays.fill(text, 'x');
    logger.info("DB0004", new String(text));

    Map<String, Object> row = rows().get("DB0004");
    assertNull(row.get("MESSAGE"));
    // The whole text goes to LONGTEXT as UTF-8 bytes, and MESSAGE stays null.
    assertArrayEquals(new String(text).getBytes(StandardCharsets.UTF_8), (byte[]) row.get("LONGTEXT"));
  }

  @Test
  public void handlerThatWroteNothingClosesQuietly() throws Exception {
    ApplicationLogger logger = loggerWithDB2Handler("db.unused", "handler.db.useWorkManager=false");
    // Closing a handler that never wrote a row must not throw.
    logger.removeHandler(logger.getInternalLogger().getHandlers()[0]);
  }

  @Test
  public void unknownColumnFailsInit() throws Exception {
    // A column not in the table fails init with LGG0401X.
    assertTrue(causedBy(configurationError("handler.db.class=com.beltefen.iap.logging.handler.DB2Handler",
        "handler.db.columns=MESSAGEID, NOSUCHCOLUMN"), "LGG0401X"));
  }

  @Test
  public void recordsAreWrittenOnceAMissingDataSourceIsBound() throws Exception {
    UnitTestLogHandler messages = frameworkMessages();
    ApplicationLogger logger = loggerWithDB2Handler("db.missing",
        "handler.db.dataSourceName=jdbc/Missing", "handler.db.useWorkManager=false");

    // Both records are logged while the lookup fails. Neither is written, and neither is written
    // later either.
    logger.info("DB0005", "not written");
    logger.info("DB0006", "not written either");

    assertTrue(rows().isEmpty());
    // The framework message names the full JNDI name, with the java:comp/env/ prefix added.
    assertEquals("LGG0401|The datasource java:comp/env/jdbc/Missing could not be found",
        find(messages, "LGG0401").getMessage());

    // After binding, the next record is written. This shows the handler retries the lookup instead
    // of staying broken, while the earlier records stay lost.
    new InitialContext().bind("java:comp/env/jdbc/Missing", dataSource);
    logger.info("DB0007", "written");
    assertEquals(Collections.singleton("DB0007"), rows().keySet());
  }
}
