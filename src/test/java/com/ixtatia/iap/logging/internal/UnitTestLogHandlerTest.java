/*
 * Tests UnitTestLogHandler as a logger's only configured handler. It keeps every record, finds IAP
 * records by message id, and forgets them on clear. It must also allow searching while another
 * thread publishes 20000 records, and still keep all of them.
 */
package com.ixtatia.iap.logging.internal;

import static com.beltefen.iap.logging.TestConfig.APP_SETTINGS;
import static com.beltefen.iap.logging.TestConfig.useConfiguration;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.beltefen.iap.logging.ApplicationLogger;
import com.beltefen.iap.logging.HandlerProxy;

import org.junit.Test;

/**
 * UnitTestLogHandler configured as a handler, keeping records for a test to look at.
 */
public class UnitTestLogHandlerTest {

  @Test
  public void keepsEveryRecordAndFindsIapRecordsByMessageId() throws Exception {
    useConfiguration(APP_SETTINGS,
        "handler.kept.class=com.ixtatia.iap.logging.internal.UnitTestLogHandler",
        "unit.handlers=kept",
        "unit.useParentHandlers=false");
    ApplicationLogger logger = ApplicationLogger.getApplicationLogger("unit");
    UnitTestLogHandler handler =
        (UnitTestLogHandler) ((HandlerProxy) logger.getInternalLogger().getHandlers()[0]).getHandler();

    logger.info("UT0001", "first");
    // Logged straight to the internal logger, this plain record is counted by getLogEntries. It is
    // not found by id, since only "first" and "second" match UT0001.
    logger.getInternalLogger().info("UT0001|plain record");
    logger.warning("UT0001", "second");
    logger.info("UT0002", "other");

    assertEquals(4, handler.getLogEntries().size());
    // findLogEntryByMsgId returns the first match, or null when there is none.
    assertEquals("first", handler.findLogEntryByMsgId("UT0001").getMessage());
    assertEquals(2, handler.findLogEntriesByMsgId("UT0001").size());
    assertEquals("second", handler.findLogEntriesByMsgId("UT0001").get(1).getMessage());
    assertTrue(handler.hasLogEntryWithMsgId("UT0002"));
    assertNull(handler.findLogEntryByMsgId("UT0003"));

    handler.clear();
    assertFalse(handler.hasLogEntryWithMsgId("UT0001"));

    // Another thread adds records while the loop below searches over and over. Searching must not
    // fail while records are being added, and none of the records may be lost.
    Thread publisher = new Thread(() -> {
      for (int i = 0; i < 20000; i++) {
        logger.info("UT0004", "from another thread");
      }
    });
    publisher.start();
    while (publisher.isAlive()) {
      handler.findLogEntriesByMsgId("UT0005");
    }
    publisher.join();
    assertEquals(20000, handler.findLogEntriesByMsgId("UT0004").size());
  }
}
