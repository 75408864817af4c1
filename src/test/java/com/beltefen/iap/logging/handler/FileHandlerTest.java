/*
 * Tests FileHandler backups: by number, by timestamp, when the backup fails, and by time of day.
 * Each file test makes a fresh temp directory, optionally seeded with files, and a logger whose
 * only handler writes app.log. The limit of 10 is smaller than any formatted record. So the first
 * record goes into app.log, and each later record first moves the current file to a backup. The
 * last test drives BackupStrategy directly with a fixed "now" to check when a daily backup is due.
 */
package com.beltefen.iap.logging.handler;

import static com.beltefen.iap.logging.TestConfig.APP_SETTINGS;
import static com.beltefen.iap.logging.TestConfig.useConfiguration;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.beltefen.iap.logging.ApplicationLogger;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TreeSet;

import org.junit.Test;

/**
 * A FileHandler configured for a logger, backing its file up by size and by time of day.
 */
public class FileHandlerTest {

  private static File logDirWith(String... existingFiles) throws Exception {
    File dir = Files.createTempDirectory("logs").toFile();
    for (String name : existingFiles) {
      // Each seeded file contains only "old", so content checks can tell it apart from logged
      // records.
      Files.write(new File(dir, name).toPath(), "old".getBytes(StandardCharsets.UTF_8));
    }
    return dir;
  }

  private static ApplicationLogger loggerWithFileHandler(String name, File logFile, String... handlerKeys)
      throws Exception {
    String[] lines = new String[] {
        "handler.file.class=com.beltefen.iap.logging.handler.FileHandler",
        "handler.file.file=" + logFile.getPath(),
        "handler.file.limit=10",
        name + ".handlers=file",
        name + ".useParentHandlers=false"};
    // The caller's extra keys are appended after the base keys.
    String[] all = Arrays.copyOf(lines, lines.length + handlerKeys.length);
    System.arraycopy(handlerKeys, 0, all, lines.length, handlerKeys.length);
    useConfiguration(APP_SETTINGS, all);
    return ApplicationLogger.getApplicationLogger(name);
  }

  private static String read(File file) throws Exception {
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }

  @Test
  public void numberedBackupsContinueAfterARestartAndTheOldestAreDeleted() throws Exception {
    // app.log already has backups 3 and 7. other.log.bak.1 belongs to another file and must be
    // left alone.
    File dir = logDirWith("app.log.bak.3", "app.log.bak.7", "other.log.bak.1");
    ApplicationLogger logger = loggerWithFileHandler("fh.numbered", new File(dir, "app.log"),
        "handler.file.useTimestamp=false", "handler.file.maxBackupFiles=2");

    // Trace: "first" goes to app.log. "second" moves it to bak.8, one past the highest existing
    // number 7. "third" moves it to bak.9. With maxBackupFiles=2, the lowest numbers are dropped:
    // 3 after bak.8, then 7 after bak.9.
    logger.info("FH0001", "first");
    logger.info("FH0002", "second");
    logger.info("FH0003", "third");

    assertEquals(new TreeSet<String>(Arrays.asList("app.log", "app.log.bak.8", "app.log.bak.9", "other.log.bak.1")),
        new TreeSet<String>(Arrays.asList(dir.list())));
    assertTrue(read(new File(dir, "app.log.bak.8")).contains("first"));
    assertTrue(read(new File(dir, "app.log.bak.9")).contains("second"));
    assertTrue(read(new File(dir, "app.log")).contains("third"));
  }

  @Test
  public void timestampBackupsAreFoundAgainAndTheOldestIsDeleted() throws Exception {
    // Two backups already exist in the timestamp form that the regex below matches.
    File dir = logDirWith("app_20.01.01_00.00.00.log", "app_20.01.02_00.00.00.log");
    ApplicationLogger logger = loggerWithFileHandler("fh.timestamp", new File(dir, "app.log"),
        "handler.file.maxBackupFiles=2");

    // "second" moves the file holding "first" to a new timestamped name. That makes three backups
    // with a maximum of 2, and the seeded name that sorts first is deleted.
    logger.info("FH0004", "first");
    logger.info("FH0005", "second");

    assertFalse(new File(dir, "app_20.01.01_00.00.00.log").exists());
    assertTrue(new File(dir, "app_20.01.02_00.00.00.log").exists());
    // Keeps only timestamped names that lack the seeded names' common prefix, which leaves the
    // backup made by this run.
    File[] backups = dir.listFiles((d, name) -> name.matches("app_\\d\\d\\.\\d\\d\\.\\d\\d_\\d\\d\\.\\d\\d\\.\\d\\d\\.log")
        && !name.startsWith("app_20.01.0"));
    assertEquals(1, backups.length);
    assertTrue(read(backups[0]).contains("first"));
    assertTrue(read(new File(dir, "app.log")).contains("second"));
  }

  @Test
  public void recordsGoOnToTheLogFileWhenItsBackupFails() throws Exception {
    File dir = logDirWith();
    ApplicationLogger logger = loggerWithFileHandler("fh.failing", new File(dir, "app.log"),
        "handler.file.useTimestamp=false");
    // A directory blocks the name app.log.bak.0, so the handler's backup fails.
    assertTrue(new File(dir, "app.log.bak.0").mkdir());

    logger.info("FH0006", "first");
    logger.info("FH0007", "second");
    logger.info("FH0008", "third");

    String log = read(new File(dir, "app.log"));
    // All three records must still end up in app.log despite the failed backups.
    assertTrue(log, log.contains("first") && log.contains("second") && log.contains("third"));
  }

  @Test
  public void backupIsDueAtTheNextOccurrenceOfTheBackupTime() {
    BackupStrategy strategy = new BackupStrategy(true, Long.MAX_VALUE);
    // At 14:00 the 03:30 time has already passed that day, so the next occurrence is 03:30 the
    // following day.
    strategy.setBackupTime("03:30", new GregorianCalendar(2026, Calendar.MARCH, 10, 14, 0, 0));
    long due = new GregorianCalendar(2026, Calendar.MARCH, 11, 3, 30, 0).getTimeInMillis();

    assertEquals(due, strategy.getBackupTimeMillis());
    // The due moment itself counts as time for a backup, but one millisecond earlier does not.
    assertFalse(strategy.isTimeForBackup(due - 1));
    assertTrue(strategy.isTimeForBackup(due));
    assertTrue(strategy.isBackuptimeReached());

    // backupDone one second after the due time moves it forward exactly one day, by 86,400,000 ms.
    strategy.backupDone(due + 1000);
    assertEquals(due + 24 * 3600 * 1000L, strategy.getBackupTimeMillis());
    // Hours run only up to 23. A seconds part is accepted.
    assertFalse(BackupStrategy.isValidBackupTime("24:00"));
    assertTrue(BackupStrategy.isValidBackupTime("23:59:59"));
  }
}
