package com.beltefen.iap.logging;

import com.ixtatia.iap.logging.internal.UnitTestLogHandler;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Hands the framework a configuration the way an application does: as a file on the class path of
 * the thread's context class loader.
 */
public class TestConfig {

  public static final String APP_SETTINGS = "com.ixtatia.iap.logging.app-settings.properties";

  /**
   * Writes the lines as the named file into a new folder and makes the context class loader one
   * that finds its resources in that folder alone. Returns the folder.
   */
  public static File useConfiguration(String fileName, String... lines) throws IOException {
    File dir = Files.createTempDirectory("cfg").toFile();
    if (fileName != null) {
      Files.write(new File(dir, fileName).toPath(), Arrays.asList(lines), StandardCharsets.ISO_8859_1);
    }
    Thread.currentThread().setContextClassLoader(
        new URLClassLoader(new URL[] {dir.toURI().toURL()}, TestConfig.class.getClassLoader()) {
          @Override
          public URL getResource(String name) {
            return findResource(name);
          }
        });
    return dir;
  }

  /**
   * Builds a logger from the lines as an application file, as ApplicationLogger does, and returns
   * why that failed, or null.
   */
  public static InitializationException configurationError(String... lines) throws IOException {
    useConfiguration(APP_SETTINGS, lines);
    try {
      new ApplicationLogger(Logger.getLogger("failing" + System.nanoTime()));
      return null;
    } catch (InitializationException e) {
      return e;
    }
  }

  /** Keeps what the framework reports about itself on its own logger. */
  public static UnitTestLogHandler frameworkMessages() {
    UnitTestLogHandler handler = new UnitTestLogHandler();
    Logger.getLogger("com.ixtatia.iap.logging").addHandler(handler);
    return handler;
  }

  /** The first record with that message id, given as "ID|text" or as an IAP record's id. */
  public static LogRecord find(UnitTestLogHandler handler, String id) {
    for (LogRecord record : handler.getLogEntries()) {
      if (String.valueOf(record.getMessage()).startsWith(id + "|")
          || record instanceof IapLogRecord && id.equals(((IapLogRecord) record).getMessageId())) {
        return record;
      }
    }
    return null;
  }

  /** Whether the throwable or one of its causes carries that exception id. */
  public static boolean causedBy(Throwable thrown, String id) {
    for (Throwable t = thrown; t != null; t = t.getCause()) {
      if (t.toString().contains("[" + id + "]")) {
        return true;
      }
    }
    return false;
  }
}
