/*
 * Checks how ApplicationLoggerFactory picks the IApplicationLogger implementation from the system
 * property named by APP_LOGGER_CLASS. With a usable class name, the factory builds that class,
 * gives it the requested name and caches it by name. Without the property, or with a class of the
 * wrong type or one that cannot be found, it falls back to ApplicationLogger and reports the
 * problem on the framework's own logger.
 */
package com.beltefen.iap.logging;

import static com.beltefen.iap.logging.TestConfig.find;
import static com.beltefen.iap.logging.TestConfig.frameworkMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.beltefen.iap.logging.internal.FunctionalTestLogger;
import com.ixtatia.iap.logging.internal.UnitTestLogHandler;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;

/**
 * The IApplicationLogger class chosen by a system property.
 */
public class ApplicationLoggerFactoryTest {

  /**
   * Clears the property after each test so the next one starts with the default ApplicationLogger.
   */
  @After
  public void clearProperty() {
    System.clearProperty(ApplicationLoggerFactory.APP_LOGGER_CLASS);
  }

  @Test
  public void namedClassIsCreatedNamedAndRegistered() {
    System.setProperty(ApplicationLoggerFactory.APP_LOGGER_CLASS, FunctionalTestLogger.class.getName());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // FunctionalTestLogger writes its line to System.out, so the stream is swapped for a buffer
    // and put back in finally, even when an assertion fails.
    PrintStream stdout = System.out;
    System.setOut(new PrintStream(out, true));
    try {
      IApplicationLogger logger = ApplicationLoggerFactory.getApplicationLogger("functional");
      assertTrue(logger instanceof FunctionalTestLogger);
      assertEquals("functional", logger.getName());
      // A second lookup under the same name returns the cached instance rather than building a new
      // one.
      assertSame(logger, ApplicationLoggerFactory.getApplicationLogger("functional"));
      logger.info("FTL0001", "Hello {0}", "world");
    } finally {
      System.setOut(stdout);
    }
    assertEquals("[functional] [INFO] [FTL0001] Hello world" + System.lineSeparator(), out.toString());
  }

  @Test
  public void withoutThePropertyOrWithABadClassAnApplicationLoggerIsReturned() {
    UnitTestLogHandler messages = frameworkMessages();
    assertTrue(ApplicationLoggerFactory.getApplicationLogger("plain") instanceof ApplicationLogger);

    // String can be loaded but is no IApplicationLogger, so the factory falls back and reports
    // LGG2501; the unknown class name further down is reported as LGG2502.
    System.setProperty(ApplicationLoggerFactory.APP_LOGGER_CLASS, "java.lang.String");
    assertTrue(ApplicationLoggerFactory.getApplicationLogger("wrongType") instanceof ApplicationLogger);
    assertNotNull(find(messages, "LGG2501"));

    System.setProperty(ApplicationLoggerFactory.APP_LOGGER_CLASS, "no.such.Logger");
    assertTrue(ApplicationLoggerFactory.getApplicationLogger(ApplicationLoggerFactoryTest.class) instanceof ApplicationLogger);
    assertNotNull(find(messages, "LGG2502"));
  }
}
