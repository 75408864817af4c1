/*
 * Configures three record-keeping handlers on one logger, each with one of the framework's
 * filters, and checks which records each keeps. AuditFilter passes AUDIT records, ExceptionFilter
 * passes records with a throwable, and MessageIdFilter applies include and exclude patterns over
 * message ids. A pattern MessageIdFilter cannot accept makes the logger's setup fail.
 */
package com.beltefen.iap.logging.filter;

import static com.beltefen.iap.logging.TestConfig.APP_SETTINGS;
import static com.beltefen.iap.logging.TestConfig.causedBy;
import static com.beltefen.iap.logging.TestConfig.configurationError;
import static com.beltefen.iap.logging.TestConfig.useConfiguration;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beltefen.iap.logging.ApplicationLogger;
import com.beltefen.iap.logging.HandlerProxy;
import com.ixtatia.iap.logging.internal.UnitTestLogHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.Test;

/**
 * Filters configured on handlers: each handler keeps only the records its filter lets pass.
 */
public class FilterTest {

  /**
   * Collects the raw messages the wrapped UnitTestLogHandler kept, in the order they were
   * published.
   */
  private static List<String> keptBy(Handler handler) {
    List<String> messages = new ArrayList<String>();
    for (LogRecord record : ((UnitTestLogHandler) ((HandlerProxy) handler).getHandler()).getLogEntries()) {
      messages.add(record.getMessage());
    }
    return messages;
  }

  @Test
  public void eachHandlerKeepsWhatItsFilterLetsPass() throws Exception {
    String keeper = "=com.ixtatia.iap.logging.internal.UnitTestLogHandler";
    useConfiguration(APP_SETTINGS,
        "filter.audit.class=com.beltefen.iap.logging.filter.AuditFilter",
        "filter.exception.class=com.beltefen.iap.logging.filter.ExceptionFilter",
        "filter.ids.class=com.beltefen.iap.logging.filter.MessageIdFilter",
        "filter.ids.messageIdPattern=APP* - APP9* + OTHER1",
        "handler.audit.class" + keeper, "handler.audit.filter=audit",
        "handler.exception.class" + keeper, "handler.exception.filter=exception",
        "handler.ids.class" + keeper, "handler.ids.filter=ids",
        "filtered.handlers=audit exception ids",
        "filtered.useParentHandlers=false");
    ApplicationLogger logger = ApplicationLogger.getApplicationLogger("filtered");

    logger.audit("APP1", "audit");
    logger.severe("APP91", "severe");
    // The throwable is given only as a message argument, yet ExceptionFilter keeps this record.
    logger.warning("OTHER1", "with a throwable {0}", new IllegalStateException());
    logger.info("OTHER2", "other id");
    logger.getInternalLogger().log(Level.INFO, "no id", new RuntimeException());
    // A plain record whose message starts with an id and a bar; the ids handler keeps it, just as
    // it keeps the plain record with no id at all.
    logger.getInternalLogger().log(Level.INFO, "app5|plain record with an id");

    Handler[] handlers = logger.getInternalLogger().getHandlers();
    assertEquals(List.of("audit"), keptBy(handlers[0]));
    assertEquals(List.of("with a throwable {0}", "no id"), keptBy(handlers[1]));
    assertEquals(List.of("audit", "with a throwable {0}", "no id", "app5|plain record with an id"),
        keptBy(handlers[2]));
  }

  @Test
  public void invalidPatternFailsInit() throws Exception {
    // APP*1, with characters after the star, is rejected, and setup fails with LGG1200X in the
    // cause chain, while APP* and APP9* above are accepted.
    assertTrue(causedBy(configurationError("filter.ids.class=com.beltefen.iap.logging.filter.MessageIdFilter",
        "filter.ids.messageIdPattern=APP*1"), "LGG1200X"));
  }
}
