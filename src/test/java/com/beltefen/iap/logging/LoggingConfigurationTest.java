/*
 * Checks how PropertiesLoggingConfiguration splits a set of properties into per-logger,
 * per-handler and application-id properties. It also checks that the older system-wide file name
 * is read with a warning, and that loggers still work unconfigured when no file is found.
 */
package com.beltefen.iap.logging;

import static com.beltefen.iap.logging.TestConfig.find;
import static com.beltefen.iap.logging.TestConfig.frameworkMessages;
import static com.beltefen.iap.logging.TestConfig.useConfiguration;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixtatia.iap.logging.internal.UnitTestLogHandler;

import java.util.Properties;

import org.junit.Test;

/**
 * How a configuration file is found and read.
 */
public class LoggingConfigurationTest {

  @Test
  public void loggerKeysBelongOnlyToTheirOwnLogger() {
    Properties props = new Properties();
    props.setProperty("app.level", "INFO");
    props.setProperty("app.apple.level", "FINE");
    props.setProperty("app.apple.useParentHandlers", "false");
    props.setProperty(".level", "SEVERE");
    props.setProperty("handler.h.file", "${UNKNOWN}/x.log");
    props.setProperty("other.appid", "100");

    LoggingConfiguration config = new PropertiesLoggingConfiguration(props);

    // Keys are grouped by their full logger prefix and returned without it, so app holds only
    // level. The app.apple keys belong to app.apple alone, and other.appid goes to the application
    // id map.
    assertEquals(1, config.getLoggerProperties("app").size());
    assertEquals("INFO", config.getLoggerProperties("app").getProperty("level"));
    assertEquals("FINE", config.getLoggerProperties("app.apple").getProperty("level"));
    assertEquals("false", config.getLoggerProperties("app.apple").getProperty("useParentHandlers"));
    // A key that starts with a dot belongs to the root logger, whose name is the empty string.
    assertEquals("SEVERE", config.getLoggerProperties("").getProperty("level"));
    // Placeholders are kept as written at this stage, even an unknown one.
    assertEquals("${UNKNOWN}/x.log", config.getHandlerProperties("h").getProperty("file"));
    assertEquals(1, config.getApplicationIdMap().size());
  }

  @Test
  public void deprecatedSystemWideNameIsReadWithAWarning() throws Exception {
    UnitTestLogHandler messages = frameworkMessages();
    // Only the older system-wide name is present, so it is read, treated as system configuration
    // and reported as LGG1305.
    useConfiguration("com.beltefen.iap.logging.settings.properties", "old.level=FINE");

    LoggingConfiguration config = new PropertiesLoggingConfiguration(Thread.currentThread().getContextClassLoader());

    assertEquals("FINE", config.getLoggerProperties("old").getProperty("level"));
    assertTrue(config.isSystemConfig());
    assertNotNull(find(messages, "LGG1305"));
  }

  @Test
  public void withoutAnyConfigurationTheLoggerIsUnconfigured() throws Exception {
    UnitTestLogHandler messages = frameworkMessages();
    // A null file name leaves the folder empty, so the context class loader finds no configuration
    // at all.
    useConfiguration(null);

    ApplicationLogger logger = ApplicationLogger.getApplicationLogger("nocfg");
    logger.info("NOC0001", "still works");

    // Without configuration, the logger has no level of its own and no handlers, yet logging does
    // not fail; LGG1300 and LGG0200 are reported on the framework's logger.
    assertNull(logger.getLevel());
    assertEquals(0, logger.getInternalLogger().getHandlers().length);
    assertNotNull(find(messages, "LGG1300"));
    assertNotNull(find(messages, "LGG0200"));
  }
}
