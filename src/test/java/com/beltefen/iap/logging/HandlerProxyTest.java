/*
 * Checks what HandlerProxy does around the handler it wraps when the configuration names an
 * interceptor or an error manager for it. An interceptor works on the copy of a record meant for
 * its own handler, with one overload for framework records and one for plain java.util.logging
 * records. A failing interceptor is reported, and the record is still published. A configured
 * error manager is seen on both the proxy and the wrapped handler, and names of formatters,
 * filters, error managers or interceptors that the file does not define make the logger's setup
 * fail.
 */
package com.beltefen.iap.logging;

import static com.beltefen.iap.logging.TestConfig.APP_SETTINGS;
import static com.beltefen.iap.logging.TestConfig.causedBy;
import static com.beltefen.iap.logging.TestConfig.configurationError;
import static com.beltefen.iap.logging.TestConfig.find;
import static com.beltefen.iap.logging.TestConfig.frameworkMessages;
import static com.beltefen.iap.logging.TestConfig.useConfiguration;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixtatia.iap.logging.internal.UnitTestLogHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.ErrorManager;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.Test;

/**
 * Interceptors and error managers configured for handlers.
 */
public class HandlerProxyTest {

  /** Marks the copy it gets with the overload that was called. */
  public static class MarkingInterceptor implements Interceptor {
    /**
     * Called for plain LogRecords, such as those logged straight through the internal
     * java.util.logging Logger.
     */
    public void intercept(LogRecord record) {
      record.setMessage("plain: " + record.getMessage());
    }

    /**
     * Called for the framework's own records; the prefix shows which overload the proxy chose.
     */
    public void intercept(IapLogRecord record) {
      record.setMessage("iap: " + record.getMessage());
    }
  }

  public static class FailingInterceptor extends MarkingInterceptor {
    /**
     * Throws for framework records, so the test can see that the failure is reported and the
     * record still reaches the handler.
     */
    public void intercept(IapLogRecord record) {
      throw new IllegalStateException("interceptor fails");
    }
  }

  public static class KeepingErrorManager extends ErrorManager {
    final List<Integer> codes = new ArrayList<Integer>();

    /**
     * Keeps only the error code, which the test compares with ErrorManager.FORMAT_FAILURE.
     */
    public void error(String msg, Exception ex, int code) {
      codes.add(code);
    }
  }

  public static class FailingFormatter extends Formatter {
    public String format(LogRecord record) {
      throw new IllegalStateException("formatter fails");
    }
  }

  /**
   * Unwraps the proxy to reach the UnitTestLogHandler that keeps the records.
   */
  private static UnitTestLogHandler kept(Handler handler) {
    return (UnitTestLogHandler) ((HandlerProxy) handler).getHandler();
  }

  @Test
  public void interceptorChangesTheCopyThatItsHandlerPublishes() throws Exception {
    UnitTestLogHandler messages = frameworkMessages();
    String keeper = "=com.ixtatia.iap.logging.internal.UnitTestLogHandler";
    // Three handlers of the same class: one with the marking interceptor, one without and one with
    // the failing interceptor. useParentHandlers=false keeps the records away from handlers of
    // ancestor loggers.
    useConfiguration(APP_SETTINGS,
        "interceptor.mark.class=" + MarkingInterceptor.class.getName(),
        "interceptor.fail.class=" + FailingInterceptor.class.getName(),
        "handler.marked.class" + keeper, "handler.marked.interceptor=mark",
        "handler.plain.class" + keeper,
        "handler.failing.class" + keeper, "handler.failing.interceptor=fail",
        "intercepted.handlers=marked plain failing",
        "intercepted.useParentHandlers=false");
    ApplicationLogger logger = ApplicationLogger.getApplicationLogger("intercepted");

    logger.info("INT0001", "iap record");
    logger.getInternalLogger().info("plain record");
    // The handlers come back in the order of the intercepted.handlers list, which the indexes
    // below rely on.
    Handler[] handlers = logger.getInternalLogger().getHandlers();

    List<LogRecord> marked = kept(handlers[0]).getLogEntries();
    assertEquals("iap: iap record", marked.get(0).getMessage());
    assertTrue(marked.get(0) instanceof IapLogRecord);
    assertEquals("plain: plain record", marked.get(1).getMessage());
    // The unmarked messages at the plain handler show that an interceptor changes only its own
    // handler's copy, not the record the other handlers get.
    assertEquals("iap record", kept(handlers[1]).getLogEntries().get(0).getMessage());
    assertEquals("plain record", kept(handlers[1]).getLogEntries().get(1).getMessage());

    // The failing handler still holds both records, neither of them marked, and the failure is
    // reported as LGG0607.
    List<LogRecord> failing = kept(handlers[2]).getLogEntries();
    assertEquals(2, failing.size());
    assertEquals("iap record", failing.get(0).getMessage());
    assertEquals("plain record", failing.get(1).getMessage());
    assertNotNull(find(messages, "LGG0607"));
  }

  @Test
  public void configuredErrorManagerReceivesTheHandlersErrors() throws Exception {
    useConfiguration(APP_SETTINGS,
        "errorManager.keeping.class=" + KeepingErrorManager.class.getName(),
        "formatter.failing.class=" + FailingFormatter.class.getName(),
        "handler.console.class=com.beltefen.iap.logging.handler.ConsoleHandler",
        "handler.console.formatter=failing",
        "handler.console.errorManager=keeping",
        "errors.handlers=console",
        "errors.useParentHandlers=false");
    ApplicationLogger logger = ApplicationLogger.getApplicationLogger("errors");

    // The failing formatter throws when the console handler formats this record; the handler
    // passes the error to the configured error manager, and the logging call itself does not
    // throw.
    logger.warning("ERR0001", "cannot be formatted");

    Handler console = logger.getInternalLogger().getHandlers()[0];
    KeepingErrorManager errorManager = (KeepingErrorManager) console.getErrorManager();
    assertSame(errorManager, ((HandlerProxy) console).getHandler().getErrorManager());
    // Exactly one error, with code FORMAT_FAILURE, reached the manager for the one record.
    assertEquals(List.of(ErrorManager.FORMAT_FAILURE), errorManager.codes);
  }

  @Test
  public void unknownNamesFailInit() throws Exception {
    // Handler h is defined but no logger names it, yet each missing reference makes building a
    // logger from the file fail; causedBy searches the exception chain for the bracketed id.
    String handler = "handler.h.class=com.ixtatia.iap.logging.internal.UnitTestLogHandler";
    assertTrue(causedBy(configurationError(handler, "handler.h.formatter=missing"), "LGG0603X"));
    assertTrue(causedBy(configurationError(handler, "handler.h.filter=missing"), "LGG0604X"));
    assertTrue(causedBy(configurationError(handler, "handler.h.errorManager=missing"), "LGG0605X"));
    assertTrue(causedBy(configurationError(handler, "handler.h.interceptor=missing"), "LGG0606X"));
  }
}
