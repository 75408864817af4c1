/*
 * Tests that ConsoleHandler writes each record to System.err as soon as it is logged. This holds
 * after configuration and again after setOutputStream is called on the live handler. The test also
 * checks that System.in as a stream name fails init. System.err is swapped for a byte buffer
 * during the test and put back in finally.
 */
package com.beltefen.iap.logging.handler;

import static com.beltefen.iap.logging.TestConfig.APP_SETTINGS;
import static com.beltefen.iap.logging.TestConfig.causedBy;
import static com.beltefen.iap.logging.TestConfig.configurationError;
import static com.beltefen.iap.logging.TestConfig.useConfiguration;
import static org.junit.Assert.assertTrue;

import com.beltefen.iap.logging.ApplicationLogger;
import com.beltefen.iap.logging.HandlerProxy;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * A ConsoleHandler writing each record to the configured stream at once.
 */
public class ConsoleHandlerTest {

  @Test
  public void recordIsWrittenToSystemErrAtOnce() throws Exception {
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    PrintStream stderr = System.err;
    // Swapped before useConfiguration, so the handler built from it writes into this buffer.
    System.setErr(new PrintStream(err, true));
    try {
      useConfiguration(APP_SETTINGS,
          "handler.console.class=com.beltefen.iap.logging.handler.ConsoleHandler",
          "handler.console.outputStream=System.err",
          "handler.console.formatter=line",
          "formatter.line.class=com.beltefen.iap.logging.formatter.StandardFormatter",
          "formatter.line.format={LEVEL} {ID} {MESSAGE}",
          "console.handlers=console",
          "console.useParentHandlers=false");

      ApplicationLogger logger = ApplicationLogger.getApplicationLogger("console");
      logger.warning("CON0001", "to {0}", "stderr");
      String line = System.lineSeparator();
      // Putting a separator in front makes endsWith work even when the buffer holds only this
      // line. The check shows the formatted line is complete and is the last thing written.
      assertTrue((line + err).endsWith(line + "WARNING CON0001 to stderr" + line));

      // Configured handlers sit inside a HandlerProxy, and getHandler unwraps it.
      ConsoleHandler handler = (ConsoleHandler) ((HandlerProxy) logger.getInternalLogger().getHandlers()[0]).getHandler();
      // Setting the same stream again must keep output going to the buffer.
      handler.setOutputStream("System.err");
      logger.warning("CON0002", "stream set again");
      assertTrue(err.toString().endsWith(line + "WARNING CON0002 stream set again" + line));
    } finally {
      System.setErr(stderr);
    }
  }

  @Test
  public void unknownStreamFailsInit() throws Exception {
    // System.in is not an output stream, so init fails with LGG0900X.
    assertTrue(causedBy(configurationError("handler.console.class=com.beltefen.iap.logging.handler.ConsoleHandler",
        "handler.console.outputStream=System.in"), "LGG0900X"));
  }
}
