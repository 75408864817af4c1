/*
 * Checks StandardFormatter, SimpleFormatter and ClffFormatter by configuring one handler that
 * keeps raw records and giving it the formatter under test. loggerWithFormatter writes the
 * configuration, builds the logger and stores the keeping handler and the proxy's formatter in
 * fields. formatted then applies that formatter to a kept record, so the tests can compare exact
 * output lines. Each test uses its own logger name, so no cached logger from another test is
 * reused.
 */
package com.beltefen.iap.logging.formatter;

import static com.beltefen.iap.logging.TestConfig.APP_SETTINGS;
import static com.beltefen.iap.logging.TestConfig.causedBy;
import static com.beltefen.iap.logging.TestConfig.configurationError;
import static com.beltefen.iap.logging.TestConfig.find;
import static com.beltefen.iap.logging.TestConfig.frameworkMessages;
import static com.beltefen.iap.logging.TestConfig.useConfiguration;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.beltefen.iap.logging.ApplicationLogger;
import com.beltefen.iap.logging.Constants;
import com.beltefen.iap.logging.HandlerProxy;
import com.beltefen.iap.logging.IapLogRecord;
import com.ixtatia.iap.logging.internal.UnitTestLogHandler;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.Test;

/**
 * The formatters, configured for a handler that keeps the records it gets.
 */
public class FormatterTest {

  /**
   * Every formatter ends its output with the platform's line separator, which each expected string
   * appends.
   */
  private static final String LINE = System.lineSeparator();

  /**
   * Set by loggerWithFormatter; each test reads the records of its own logger's handler through
   * it.
   */
  private UnitTestLogHandler kept;

  private Formatter formatter;

  /** Configures the logger with a handler that uses a formatter with the given keys. */
  private ApplicationLogger loggerWithFormatter(String name, String formatterClass, String... keys) throws Exception {
    // Copies the caller's keys and appends five lines: the keeping handler, its formatter
    // reference, the formatter class, and the logger's handlers and level; level ALL lets every
    // record through.
    String[] lines = Arrays.copyOf(keys, keys.length + 5);
    lines[keys.length] = "handler.mem.class=com.ixtatia.iap.logging.internal.UnitTestLogHandler";
    lines[keys.length + 1] = "handler.mem.formatter=fmt";
    lines[keys.length + 2] = "formatter.fmt.class=" + formatterClass;
    lines[keys.length + 3] = name + ".handlers=mem";
    lines[keys.length + 4] = name + ".level=ALL";
    useConfiguration(APP_SETTINGS, lines);
    ApplicationLogger logger = ApplicationLogger.getApplicationLogger(name);
    HandlerProxy proxy = (HandlerProxy) logger.getInternalLogger().getHandlers()[0];
    kept = (UnitTestLogHandler) proxy.getHandler();
    formatter = proxy.getFormatter();
    return logger;
  }

  private String formatted(int index) {
    // Records are kept unformatted, so the test formats them itself with the configured formatter.
    return formatter.format(kept.getLogEntries().get(index));
  }

  @Test
  public void standardFormatterFillsEveryKeyword() throws Exception {
    // Uses one keyword of each kind; the thread context, process id, version and transaction id
    // set below fill the CUSTOM_ and other framework keywords.
    ApplicationLogger logger = loggerWithFormatter("std", StandardFormatter.class.getName(),
        "formatter.fmt.format={TIMESTAMP,yyyy} {LEVEL} {ID} {MESSAGE} {LOGGERNAME} {SOURCECLASS} {SOURCEMETHOD} "
            + "{NODE} {CLUSTERMEMBER} {TIMEZONE} {THROWN} {CUSTOM_USERINFO} {CUSTOM_CORRELATION_ID} "
            + "{PROCESS_ID} {VERSION} {TRANSACTION_ID}");
    logger.addToThreadContext(Constants.CUSTOM_USERINFO, "alice");
    logger.addToThreadContext(Constants.CUSTOM_CORRELATION_ID, "c-1");
    logger.setProcessId("p-1");
    logger.setVersion("v-1");
    logger.setTransactionId("t-1");
    logger.logp(Level.INFO, "STD0001", "a.B", "run", "Hello {0}", "world");
    logger.getInternalLogger().logp(Level.WARNING, "a.C", "go", "STD0002|plain {0}", "text");
    // Clears the thread context so the values set here do not travel with later records on this
    // thread.
    logger.clearThreadContext();

    IapLogRecord iap = (IapLogRecord) kept.getLogEntries().get(0);
    // The year is taken from the record's own time, so the check still holds at a year boundary.
    String year = new SimpleDateFormat("yyyy").format(new Date(iap.getMillis()));
    // Outside a server, the cluster member is not_available, and {THROWN} stays literal when the
    // record has no throwable.
    assertEquals(year + " INFO STD0001 Hello world std a.B run " + iap.getNode() + " not_available "
        + iap.getTimeZone() + " {THROWN} alice c-1 p-1 v-1 t-1" + LINE, formatted(0));
    // The plain record gets its id from the text before the bar and its parameter filled in, but
    // the keywords that only framework records carry stay as written.
    assertEquals(year + " WARNING STD0002 plain text std a.C go {NODE} {CLUSTERMEMBER} {TIMEZONE} {THROWN} "
        + "{CUSTOM_USERINFO} {CUSTOM_CORRELATION_ID} {PROCESS_ID} {VERSION} {TRANSACTION_ID}" + LINE, formatted(1));
  }

  @Test
  public void standardFormatterAppendsTheStackTrace() throws Exception {
    // printStackTrace=true appends the throwable's stack trace after the formatted line.
    ApplicationLogger logger = loggerWithFormatter("stack", StandardFormatter.class.getName(),
        "formatter.fmt.format={ID} {MESSAGE}", "formatter.fmt.printStackTrace=true");
    logger.severe("STD0003", "failed: {0}", new IllegalStateException("broken"));

    String text = formatted(0);
    // The exception given as {0} appears by its toString in the message, and again as the first
    // line of the trace.
    assertTrue(text, text.startsWith("STD0003 failed: java.lang.IllegalStateException: broken" + LINE
        + "java.lang.IllegalStateException: broken" + LINE + "\tat "));
  }

  @Test
  public void quotedBracesStayAndPlaceholdersWithAFormatTypeAreFilled() throws Exception {
    // quoteCurlyBraces=true keeps braces that are no message parameter, such as {item}, while {0}
    // and {1,number,#.#} are filled in.
    ApplicationLogger logger = loggerWithFormatter("quoted", StandardFormatter.class.getName(),
        "formatter.fmt.format={MESSAGE}", "formatter.fmt.quoteCurlyBraces=true");
    logger.info("QUO0001", "{0} paid {1,number,#.#} for {item}", "alice", 2.5);

    assertEquals("alice paid 2.5 for {item}" + LINE, formatted(0));
  }

  @Test
  public void unknownKeywordFailsTheFormatter() throws Exception {
    UnitTestLogHandler messages = frameworkMessages();
    // An unknown keyword in the format fails the formatter's setup with LGG1100X in the cause
    // chain and is also reported as LGG1501.
    assertTrue(causedBy(configurationError("formatter.fmt.class=" + StandardFormatter.class.getName(),
        "formatter.fmt.format={LEVEL} {NOSUCHKEY}"), "LGG1100X"));
    assertNotNull(find(messages, "LGG1501"));
  }

  @Test
  public void simpleFormatterWritesTabSeparatedFields() throws Exception {
    ApplicationLogger logger = loggerWithFormatter("simple", SimpleFormatter.class.getName());
    logger.logp(Level.INFO, "SMP0001", "a.B", "run", "Hello {0}", "world");
    logger.getInternalLogger().logp(Level.WARNING, "a.C", "go", "SMP0002|plain");

    // SimpleFormatter writes date and time in this pattern, then the logger name, level and
    // message separated by tabs, then the id, source class and method separated by spaces.
    String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(kept.getLogEntries().get(0).getMillis()));
    assertEquals(date + "\tsimple\tINFO\tHello world\tSMP0001 a.B run" + LINE, formatted(0));
    // Only the end of the second record is checked, since its time may differ from the first
    // one's.
    assertTrue(formatted(1).endsWith("\tsimple\tWARNING\tplain\tSMP0002 a.C go" + LINE));
  }

  @Test
  public void clffFormatterWritesFixedWidthFieldsWithTheApplicationId() throws Exception {
    // The logger clff.inner.x has no appid of its own; of the two ancestors that have one,
    // clff.inner is nearer, so its 200 is used.
    ApplicationLogger logger = loggerWithFormatter("clff.inner.x", ClffFormatter.class.getName(),
        "clff.appid=100", "clff.inner.appid=200");
    logger.info("CLF0001", "Hello {0}", "world");
    char[] longText = new char[2000];
    Arrays.fill(longText, 'y');
    logger.warning("CLF0002", new String(longText));

    // split with -1 keeps empty trailing fields, so the field positions stay fixed.
    List<String> fields = Arrays.asList(formatted(0).split(";", -1));
    assertEquals(23, fields.get(0).length());
    // Fields are padded to fixed widths: the application id to 16 characters, and the last name
    // segment x and the lower-case level to 8.
    assertEquals("200             ", fields.get(2));
    assertEquals("x       ", fields.get(3));
    assertEquals("2", fields.get(4));
    assertEquals("info    ", fields.get(5));
    assertEquals("clff.inner.x", fields.get(8));
    assertEquals("CLF0001", fields.get(10));
    assertEquals("Hello world", fields.get(11));
    // Field 16 joins the upper-case level to not_available, the value the standard formatter test
    // also shows outside a server.
    assertEquals("INFO-not_available", fields.get(16));
    // The 2000-character message is cut so that the whole line, separator included, is 1023
    // characters and still ends with message characters and the separator.
    assertEquals(1023, formatted(1).length());
    assertTrue(formatted(1).endsWith("y" + LINE));
  }
}
