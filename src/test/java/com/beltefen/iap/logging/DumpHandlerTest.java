/*
 * Checks that a SystemLogger with a dump trigger writes a dump file into the folder named by
 * logging.root for a SEVERE record carrying that id. The file holds a header describing the record
 * and the provider's output between begin and end markers.
 */
package com.beltefen.iap.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Dump files written for SEVERE records with a trigger id, under the logging root.
 */
public class DumpHandlerTest {

  private static File loggingRoot;

  @BeforeClass
  public static void setLoggingRoot() throws Exception {
    // An empty folder of its own lets the test count the dump files simply by listing it.
    loggingRoot = Files.createTempDirectory("dumps").toFile();
    System.setProperty("logging.root", loggingRoot.getPath());
  }

  @Test
  public void severeRecordWithATriggerIdWritesADumpFile() throws Exception {
    SystemLogger logger = SystemLogger.getSystemLogger("sys.dump");
    logger.addDumpTrigger("DMP0001");
    logger.setDumpProvider((writer, record) -> {
      writer.println("state of " + record.getLoggerName());
      writer.close();
    });

    // Neither call writes a dump: the first carries the trigger id but is below SEVERE, and the
    // second is SEVERE without the trigger id.
    logger.warning("DMP0001", "below SEVERE");
    logger.severe("DMP0002", "no trigger");
    assertEquals(0, loggingRoot.list().length);
    logger.severe("DMP0001", "Order {0} failed", "4711");

    File[] dumps = loggingRoot.listFiles();
    assertEquals(1, dumps.length);
    // The file name holds the level and the id, followed by an eight-digit and a six-digit number.
    assertTrue(dumps[0].getName().matches("pai_SEVERE-DMP0001_\\d{8}_\\d{6}\\.log"));
    List<String> lines = Files.readAllLines(dumps[0].toPath(), StandardCharsets.UTF_8);
    assertEquals("# Logger        : sys.dump", lines.get(1));
    assertEquals("# Message Id    : DMP0001", lines.get(3));
    // The header shows the message with its parameter filled in, while the dump body is exactly
    // what the provider printed.
    assertEquals("# Message       : Order 4711 failed", lines.get(4));
    assertEquals("---------------------------- Begin Dump ---------------------------------", lines.get(8));
    assertEquals("state of sys.dump", lines.get(9));
    assertEquals("----------------------------- End Dump ----------------------------------", lines.get(10));
  }
}
