/*
 * Tests a DebugHandler added by the application at runtime. It caches only records logged after
 * startCachingCurrentThread, formats entering and exiting records, and returns the cache as an
 * array, a string or HTML. The second test checks that a logger takes only one DebugHandler and
 * that naming one in configuration fails init.
 */
package com.beltefen.iap.logging.handler;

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
import com.ixtatia.iap.logging.internal.UnitTestLogHandler;

import org.junit.Test;

/**
 * A DebugHandler that an application attaches to cache its thread's records.
 */
public class DebugHandlerTest {

  private static final String LINE = System.lineSeparator();

  @Test
  public void cachedRecordsAreIndentedBetweenEnteringAndExiting() throws Exception {
    // FINEST lets the entering and exiting records through the logger, and no parent handlers
    // receive them.
    useConfiguration(APP_SETTINGS, "debug.level=FINEST", "debug.useParentHandlers=false");
    ApplicationLogger logger = ApplicationLogger.getApplicationLogger("debug");
    DebugHandler handler = new DebugHandler();
    logger.addHandler(handler);

    // Logged before caching starts, so it is not among the three cached messages.
    logger.info("DBG0000", "not cached before caching starts");
    handler.startCachingCurrentThread();
    logger.entering("a.B", "run", 1);
    logger.info("DBG0001", "inside {0}", "run");
    logger.exiting("a.B", "run", "ok");

    String[] messages = handler.getDebugMessages();
    assertEquals(3, messages.length);
    assertEquals("a.B run ENTERING Parameters: 1" + LINE, messages[0]);
    // The "--> " prefix marks a record logged between entering and exiting.
    assertEquals("--> DBG0001 inside run" + LINE, messages[1]);
    // Matched by regex because the exiting line starts with a bracketed number that changes from
    // run to run.
    assertTrue(messages[2], messages[2].matches("\\[\\d+\\] a\\.B run EXITING Result: ok" + LINE));
    assertEquals(messages[0] + messages[1] + messages[2], handler.getDebugMessagesAsString());
    // The HTML form is the same text with <br/> put before each line separator.
    assertEquals(messages[0].replace(LINE, "<br/>" + LINE) + messages[1].replace(LINE, "<br/>" + LINE)
        + messages[2].replace(LINE, "<br/>" + LINE), handler.getDebugMessagesAsHtml());

    // clearCache returns the three removed messages and leaves the cache empty.
    assertEquals(3, handler.clearCache().length);
    assertEquals("", handler.getDebugMessagesAsString());
  }

  @Test
  public void onlyOneDebugHandlerIsAttachedAndNoneFromAFile() throws Exception {
    UnitTestLogHandler messages = frameworkMessages();
    useConfiguration(APP_SETTINGS, "debug2.level=FINE");
    ApplicationLogger logger = ApplicationLogger.getApplicationLogger("debug2");
    logger.addHandler(new DebugHandler());
    // The second DebugHandler is refused, and the refusal is reported as LGG0104.
    logger.addHandler(new DebugHandler());

    // debug2 configures no handlers, so this one handler is the first DebugHandler.
    assertEquals(1, logger.getInternalLogger().getHandlers().length);
    assertNotNull(find(messages, "LGG0104"));
    // A DebugHandler named in configuration fails init with LGG1000X.
    assertTrue(causedBy(configurationError("handler.debug.class=com.beltefen.iap.logging.handler.DebugHandler"),
        "LGG1000X"));
  }
}
