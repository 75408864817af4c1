/*
 * Builds ApplicationLoggers from a properties file that TestConfig writes into a fresh folder,
 * which the context class loader alone serves. The tests check the level, handlers and
 * parent-handler flag taken from that file, the replacement of ${LOGGING_ROOT} from the
 * logging.root property, the report for an unknown logger key, and the fallback to the system-wide
 * file when no application file exists. Each test uses a logger name that no other test uses,
 * because a logger once built is returned from the cache.
 */
package com.beltefen.iap.logging;

import static com.beltefen.iap.logging.TestConfig.APP_SETTINGS;
import static com.beltefen.iap.logging.TestConfig.find;
import static com.beltefen.iap.logging.TestConfig.frameworkMessages;
import static com.beltefen.iap.logging.TestConfig.useConfiguration;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixtatia.iap.logging.internal.UnitTestLogHandler;

import java.io.File;
import java.util.logging.Level;

import org.junit.Test;

/**
 * ApplicationLoggers configured through the thread's context class loader, from an application
 * file or from the system-wide file.
 */
public class ApplicationLoggerTest {

  /**
   * Unwraps the first handler of the logger: the framework puts a HandlerProxy in front of each
   * configured handler, and these tests configure a UnitTestLogHandler that keeps the records it
   * gets.
   */
  private static UnitTestLogHandler keptBy(IapLogger logger) {
    return (UnitTestLogHandler) ((HandlerProxy) logger.getInternalLogger().getHandlers()[0]).getHandler();
  }

  @Test
  public void applicationFileConfiguresTheLogger() throws Exception {
    useConfiguration(APP_SETTINGS,
        "handler.mem.class=com.ixtatia.iap.logging.internal.UnitTestLogHandler",
        "app4.level=INFO",
        "app4.handlers=mem",
        "app4.useParentHandlers=false");

    ApplicationLogger logger = ApplicationLogger.getApplicationLogger("app4");
    assertSame(logger, ApplicationLogger.getApplicationLogger("app4"));
    assertEquals(Level.INFO, logger.getLevel());
    assertFalse(logger.getUseParentHandlers());
    logger.info("APP0001", "written");
    // DETAIL ranks below INFO here, so only APP0001 is kept and the handler holds one entry.
    logger.detail("APP0002", "below INFO");

    UnitTestLogHandler kept = keptBy(logger);
    assertNotNull(kept.findLogEntryByMsgId("APP0001"));
    assertEquals(1, kept.getLogEntries().size());
  }

  @Test
  public void placeholdersAreReplacedAndUnknownKeysReported() throws Exception {
    // A new folder name per run, passed as logging.root, is where ${LOGGING_ROOT} in the handler's
    // file path points, so the file found below can only come from this test.
    File root = new File(System.getProperty("java.io.tmpdir"), "lgg-root-" + System.nanoTime());
    System.setProperty("logging.root", root.getPath());
    UnitTestLogHandler messages = frameworkMessages();
    useConfiguration(APP_SETTINGS,
        "handler.file.class=com.beltefen.iap.logging.handler.FileHandler",
        "handler.file.file=${LOGGING_ROOT}/app/cfg.log",
        "cfg1.handlers=file",
        "cfg1.levle=FINE");

    ApplicationLogger.getApplicationLogger(ApplicationLoggerTest.class).info("CFG0001", "to the file");
    ApplicationLogger.getApplicationLogger("cfg1").info("CFG0002", "to the file");

    assertTrue(new File(root, "app/cfg.log").isFile());
    assertEquals("LGG1605|Invalid property levle for Logger <cfg1>, property ignored!",
        find(messages, "LGG1605").getMessage());
  }

  @Test
  public void systemWideFileIsReadWhenThereIsNoApplicationFile() throws Exception {
    // Only the system-wide name is written. The context class loader looks up resources in its own
    // folder alone, so the application file on the test class path stays hidden and this file is
    // the one read.
    useConfiguration("com.ixtatia.iap.logging.settings.properties",
        "handler.mem.class=com.ixtatia.iap.logging.internal.UnitTestLogHandler",
        "sysfile.level=WARNING",
        "sysfile.handlers=mem");

    ApplicationLogger logger = ApplicationLogger.getApplicationLogger("sysfile");
    assertEquals(Level.WARNING, logger.getLevel());
    logger.warning("SWF0001", "from the system-wide configuration");
    assertNotNull(keptBy(logger).findLogEntryByMsgId("SWF0001"));
  }
}
