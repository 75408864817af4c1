/*
 * Tests an AsyncBufferHandler configured in front of a slow target, and the BoundedLogRecordQueue
 * it buffers into. The first test logs 200 records through a configured logger and then removes
 * the handler. It checks the target's records and the threads they arrived on straight away, with
 * no wait. The queue tests call add and remove directly against levels 2, 3 and 4, with an
 * observer that writes down each event it hears. The last test checks the error ids that init
 * fails with when targets are missing or unsuitable.
 */
package com.beltefen.iap.logging.handler;

import static com.beltefen.iap.logging.TestConfig.APP_SETTINGS;
import static com.beltefen.iap.logging.TestConfig.causedBy;
import static com.beltefen.iap.logging.TestConfig.configurationError;
import static com.beltefen.iap.logging.TestConfig.useConfiguration;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.beltefen.iap.logging.ApplicationLogger;
import com.ixtatia.iap.logging.internal.UnitTestLogHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.Test;

/**
 * An AsyncBufferHandler handing records to its targets on its dispatcher thread, and the bounded
 * queue it rests on.
 */
public class AsyncBufferHandlerTest {

  /** A target that keeps the records and the threads it got them on, and takes its time. */
  public static class SlowTarget extends UnitTestLogHandler {
    /**
     * Set by the constructor so the test can reach the instance that the configuration built. A
     * later construction overwrites it.
     */
    static SlowTarget created;

    /**
     * Synchronized because publish runs on threads other than the test's. Holds each distinct
     * thread name that publish ran on.
     */
    final Set<String> threads = Collections.synchronizedSet(new HashSet<String>());

    public SlowTarget() {
      created = this;
    }

    @Override
    public void publish(LogRecord record) {
      threads.add(Thread.currentThread().getName());
      try {
        // The 1 ms per record slows the target, so records are likely still queued when the test
        // removes the handler.
        Thread.sleep(1);
      } catch (InterruptedException e) {
        // Restores the interrupt flag for the calling thread. The record is still passed on below.
        Thread.currentThread().interrupt();
      }
      super.publish(record);
    }
  }

  @Test
  public void recordsReachTheTargetOnceAndInOrderAndCloseDeliversTheRest() throws Exception {
    // The async logger's only handler is the async one, which forwards to slow. With
    // useParentHandlers=false, no other handler sees the records.
    useConfiguration(APP_SETTINGS,
        "handler.slow.class=" + SlowTarget.class.getName(),
        "handler.async.class=com.beltefen.iap.logging.handler.AsyncBufferHandler",
        "handler.async.targets=slow",
        "async.handlers=async",
        "async.useParentHandlers=false");
    ApplicationLogger logger = ApplicationLogger.getApplicationLogger("async");

    for (int i = 0; i < 200; i++) {
      // The parameter is a StringBuilder, yet the check below compares it with a String using
      // equals. That only passes if the target receives the parameter as a String.
      logger.info("ASY0001", "record {0}", new StringBuilder("no. ").append(i));
    }
    // This removes the async handler, the logger's only one. The checks run right after it with no
    // wait, so removal must deliver every queued record before it returns.
    logger.removeHandler(logger.getInternalLogger().getHandlers()[0]);

    List<LogRecord> records = SlowTarget.created.getLogEntries();
    assertEquals(200, records.size());
    // Exactly 200 records in logging order means none were lost, doubled or reordered on the way.
    for (int i = 0; i < 200; i++) {
      assertEquals("no. " + i, records.get(i).getParameters()[0]);
    }
    // Every publish ran on the one dispatcher thread under exactly this name, and none ran on the
    // test thread.
    assertEquals(Collections.singleton("AsynBufferHandler-DispatcherThread"), SlowTarget.created.threads);
  }

  @Test
  public void fullQueueWarnsDiscardsAndHandsEveryRecordOutOnceEvenWhenClosed() throws Exception {
    final List<String> events = new ArrayList<String>();
    BoundedLogRecordQueueObserver observer = new BoundedLogRecordQueueObserver() {
      public void firstWarning(int size) { events.add("first " + size); }
      public void secondWarning(int size) { events.add("second " + size); }
      public void maxMessages(int size) { events.add("max " + size); }
      public void acceptLogRecordsAgain(int size) { events.add("again " + size); }
      public void recordDiscarded(LogRecord record) { events.add("discarded " + record.getMessage()); }
    };
    // Levels are first warning 2, second 3 and max 4. Adding r0..r5 gives sizes 1, 2 ("first 2"),
    // 3 ("second 3") and 4 ("max 4"). After that, r4 and r5 are refused and reported as discarded.
    BoundedLogRecordQueue queue = new BoundedLogRecordQueue(observer, new LogRecordQueueImpl(), 2, 3, 4);
    for (int i = 0; i < 6; i++) {
      queue.add(new LogRecord(Level.INFO, "r" + i));
    }
    assertEquals(Arrays.asList("first 2", "second 3", "max 4", "discarded r4", "discarded r5"), events);

    // After closeQueue, remove still hands out what is queued. Once the queue is empty it throws
    // QueueClosedAndEmptyException, which is the loop's only way out.
    queue.closeQueue();
    List<String> removed = new ArrayList<String>();
    try {
      while (true) {
        removed.add(queue.remove().getMessage());
      }
    } catch (QueueClosedAndEmptyException e) {
      // drained
    }
    // The discarded r4 and r5 never come out, and each kept record comes out once.
    assertEquals(Arrays.asList("r0", "r1", "r2", "r3"), removed);
    // The sixth event is raised during the drain, once the size is 1, below the first level of 2.
    assertEquals("again 1", events.get(5));
  }

  @Test
  public void queueAcceptsRecordsAgainBelowTheFirstLevel() throws Exception {
    // A null observer must be accepted; no events are reported.
    BoundedLogRecordQueue queue = new BoundedLogRecordQueue(null, new LogRecordQueueImpl(), 2, 3, 4);
    // r0..r3 fill the queue to max 4, so r4 is refused.
    for (int i = 0; i < 5; i++) {
      queue.add(new LogRecord(Level.INFO, "r" + i));
    }
    // Taking out r0, r1 and r2 leaves only r3, a size of 1 below the first level of 2, so r5 is
    // accepted again.
    for (int i = 0; i < 3; i++) {
      queue.remove();
    }
    queue.add(new LogRecord(Level.INFO, "r5"));

    assertEquals("r3", queue.remove().getMessage());
    assertEquals("r5", queue.remove().getMessage());
    assertTrue(queue.isEmpty());
  }

  @Test
  public void initFailsWithoutUsableTargets() throws Exception {
    // With no targets key, init fails with LGG0003X. A target name with no handler defined gives
    // LGG0004X. A DB2Handler as target gives LGG0006X.
    String async = "handler.async.class=com.beltefen.iap.logging.handler.AsyncBufferHandler";
    assertTrue(causedBy(configurationError(async), "LGG0003X"));
    assertTrue(causedBy(configurationError(async, "handler.async.targets=missing"), "LGG0004X"));
    assertTrue(causedBy(configurationError(async, "handler.async.targets=db",
        "handler.db.class=com.beltefen.iap.logging.handler.DB2Handler"), "LGG0006X"));
  }
}
