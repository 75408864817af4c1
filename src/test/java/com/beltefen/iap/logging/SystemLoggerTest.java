/*
 * Exercises SystemLogger against the configuration file on the test class path. In that file,
 * logger sys has level FINER, one handler that keeps records and no parent handlers, and sys.audit
 * has a filter. setUp takes that shared handler and clears it so each test sees only its own
 * records. The tests then check caching, the levels and message ids of the logging methods, the
 * thread context and transaction id carried by records, stack-trace records, the filter, and how
 * loggers for classes are named.
 */
package com.beltefen.iap.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixtatia.iap.logging.internal.UnitTestLogHandler;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.Before;
import org.junit.Test;

/**
 * SystemLoggers configured from the application file on the class path (src/test/resources).
 */
public class SystemLoggerTest {

  private UnitTestLogHandler kept;

  @Before
  public void setUp() {
    SystemLogger logger = SystemLogger.getSystemLogger("sys");
    // The handler stays attached to the cached logger between tests, so the record counts asserted
    // below hold only if it is emptied here; records of sys.audit are read from it too.
    kept = (UnitTestLogHandler) ((HandlerProxy) logger.getHandlers()[0]).getHandler();
    kept.clear();
  }

  @Test
  public void loggerIsConfiguredFromTheFileAndWritesIapRecords() {
    SystemLogger logger = SystemLogger.getSystemLogger("sys");
    assertSame(logger, SystemLogger.getSystemLogger("sys"));
    assertEquals(Level.FINER, logger.getLevel());
    assertEquals(1, logger.getHandlers().length);
    assertFalse(logger.getUseParentHandlers());

    // Each record takes the thread context as it is when logged. Keys are stored in upper case, so
    // userInfo is found as USERINFO, and the removal below works with userinfo.
    logger.addToThreadContext(Constants.CUSTOM_CORRELATION_ID, "c-1");
    logger.addToThreadContext("userInfo", "alice");
    logger.setTransactionId("tx-9");
    logger.info("SYS0001", "Hello {0}", "world");
    logger.removeFromThreadContext("userinfo");
    logger.warning("SYS0002", "second");
    // FINEST is below the logger's FINER level, so only two records are kept.
    logger.finest("not written below FINER");

    IapLogRecord first = kept.findLogEntryByMsgId("SYS0001");
    assertEquals(IapLevel.INFO, first.getLevel());
    // The record keeps the pattern and its parameters unformatted; the formatter fills them in
    // later.
    assertEquals("Hello {0}", first.getMessage());
    assertEquals("world", first.getParameters()[0]);
    assertEquals("sys", first.getLoggerName());
    assertEquals("tx-9", first.getTransactionId());
    assertEquals("c-1", first.getThreadContext().get("CUSTOM_CORRELATION_ID"));
    assertEquals("alice", first.getThreadContext().get("USERINFO"));
    assertNull(kept.findLogEntryByMsgId("SYS0002").getThreadContext().get("USERINFO"));
    assertEquals(2, kept.getLogEntries().size());
    // A record with no logger name prints null in that position of toString.
    assertEquals("null INFO SYS0001 text", new IapLogRecord(IapLevel.INFO, "SYS0001", "text").toString());
  }

  @Test
  public void levelMethodsEnteringExitingAndLogpCarryTheirLevelsAndIds() {
    SystemLogger logger = SystemLogger.getSystemLogger("sys");
    logger.fatal("F1", "m");
    logger.severe("S1", "m");
    logger.audit("A1", "m");
    logger.config("C1", "m");
    logger.detail("D1", "m");
    // fine without an id yields the record at index 5, whose message id is the empty string.
    logger.fine("fine {0}", 1);
    // entering and exiting log at FINER, just within the logger's level; their records are at
    // indexes 6 and 7.
    logger.entering("a.B", "run", 7, "x");
    logger.exiting("a.B", "run", "done");
    logger.logp(Level.WARNING, "L1", "a.B", "go", "text");

    List<LogRecord> records = kept.getLogEntries();
    assertEquals(9, records.size());
    assertEquals(IapLevel.FATAL, kept.findLogEntryByMsgId("F1").getLevel());
    assertEquals(IapLevel.AUDIT, kept.findLogEntryByMsgId("A1").getLevel());
    assertEquals(IapLevel.DETAIL, kept.findLogEntryByMsgId("D1").getLevel());
    assertEquals("", ((IapLogRecord) records.get(5)).getMessageId());
    assertEquals("ENTRY {0} {1}", records.get(6).getMessage());
    assertEquals(Level.FINER, records.get(6).getLevel());
    assertEquals("RETURN {0}", records.get(7).getMessage());
    assertEquals("done", records.get(7).getParameters()[0]);
    IapLogRecord logp = kept.findLogEntryByMsgId("L1");
    assertEquals("a.B", logp.getSourceClassName());
    assertEquals("go", logp.getSourceMethodName());
  }

  @Test
  public void logStackTraceWritesOneRecordPerFrame() {
    SystemLogger.getSystemLogger("sys").logStackTrace(Level.INFO, "SYS0003");

    assertEquals("Stacktrace of the current method invocation follows:",
        kept.findLogEntryByMsgId("SYS0003").getMessage());
    // Each stack frame becomes its own record, with the id followed by ST; the frames start at
    // logStackTrace itself and continue with its caller.
    List<IapLogRecord> frames = kept.findLogEntriesByMsgId("SYS0003ST");
    assertTrue(frames.get(0).getMessage().contains("SystemLogger.logStackTrace"));
    assertTrue(frames.get(1).getMessage().contains("logStackTraceWritesOneRecordPerFrame"));
  }

  @Test
  public void configuredFilterLetsOnlyAuditPass() {
    // The records of sys.audit reach the same keeping handler, so the logger's filter alone
    // decides which of them appear there.
    SystemLogger logger = SystemLogger.getSystemLogger("sys.audit");
    assertNotNull(logger.getFilter());
    logger.warning("SYS0004", "filtered out");
    logger.audit("SYS0005", "passes");

    assertNull(kept.findLogEntryByMsgId("SYS0004"));
    assertNotNull(kept.findLogEntryByMsgId("SYS0005"));
  }

  @Test
  public void loggerOfAClassIsNamedAfterItsPackage() {
    // A logger requested for a class is named after the class's package, not the class.
    assertEquals("com.beltefen.iap.logging", SystemLogger.getSystemLogger(SystemLoggerTest.class).getName());
  }
}
