package com.beltefen.iap.logging.handler;

import com.beltefen.iap.logging.Initializable;
import com.beltefen.iap.logging.InitializationException;
import com.beltefen.iap.logging.LoggingFactory;
import com.beltefen.iap.logging.LoggingRuntimeException;
import com.beltefen.iap.logging.PropertiesChecker;
import com.beltefen.iap.logging.internal.TypedProperties;

import java.util.Properties;
import java.util.logging.ErrorManager;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Handler that writes {@link LogRecord}s into a database table.
 */
public abstract class AbstractDatabaseHandler
    extends Handler
    implements Initializable, BoundedLogRecordQueueObserver {

  public static final String PROP_FIRST_WARNING_LEVEL = "firstWarningLevel";

  public static final String PROP_SECOND_WARNING_LEVEL = "secondWarningLevel";

  public static final String PROP_THIRD_WARNING_LEVEL = "thirdWarningLevel";

  public static final String PROP_THROW_EXCEPTION = "throwException";

  /**
   * Here this value only appears in the timeout message; join() decides how long the wait really
   * is.
   */
  static final int DEFAULT_CLOSE_TIMEOUT = 3000;

  static final boolean DEFAULT_THROW_EXCEPTION = false;

  static final int DEFAULT_FIRST_WARNING_LEVEL = 10000;

  static final int DEFAULT_SECOND_WARNING_LEVEL = 12500;

  static final int DEFAULT_THIRD_WARNING_LEVEL = 15000;

  private static Logger logger = Logger.getLogger("com.ixtatia.iap.logging");

  private boolean initialized;

  volatile boolean setupCalled;

  private int firstWarningLevel = DEFAULT_FIRST_WARNING_LEVEL;

  private int secondWarningLevel = DEFAULT_SECOND_WARNING_LEVEL;

  private int thirdWarningLevel = DEFAULT_THIRD_WARNING_LEVEL;

  private boolean throwException = DEFAULT_THROW_EXCEPTION;

  private boolean signalThirdWarning;

  /**
   * Written by the closing thread and read by the worker loop, hence volatile.
   */
  private volatile boolean released;

  BoundedLogRecordQueue queue;

  /**
   * {@inheritDoc}
   */
  public void init(Properties properties, LoggingFactory factory) throws InitializationException {
    // A second init is rejected, so the queue and properties are never replaced on a handler that
    // is already in use.
    if (initialized) {
      throw new IllegalStateException("Handler already initialized");
    }
    PropertiesChecker.checkProperties(getClass(), properties);
    TypedProperties typedProperties = new TypedProperties(properties);
    setProperties(typedProperties);
    // The queue is built only after setProperties, so it gets the configured warning levels rather
    // than the defaults.
    queue = new BoundedLogRecordQueue(this, new LogRecordQueueImpl(), firstWarningLevel,
        secondWarningLevel, thirdWarningLevel);
    queue.setNeverDiscard(true);
    internalInit(typedProperties, factory);
    // This is set last, so if any step above throws, isInitialized() stays false.
    initialized = true;
  }

  /**
   * Each property is optional and keeps its default when absent; a present but unparsable value
   * aborts init. No ordering between the three levels is checked here.
   */
  void setProperties(TypedProperties props) throws InitializationException {
    if (props.containsKey(PROP_FIRST_WARNING_LEVEL)) {
      if (!props.isInt(PROP_FIRST_WARNING_LEVEL)) {
        String error = "Invalid value of property <" + PROP_FIRST_WARNING_LEVEL + ">: "
            + props.getProperty(PROP_FIRST_WARNING_LEVEL) + " Not a valid Integer number!";
        logger.log(Level.WARNING, "LGG0424|" + error);
        throw new InitializationException("LGG0403X", error);
      }
      this.firstWarningLevel = props.getIntProperty(PROP_FIRST_WARNING_LEVEL);
    }
    if (props.containsKey(PROP_SECOND_WARNING_LEVEL)) {
      if (!props.isInt(PROP_SECOND_WARNING_LEVEL)) {
        String error = "Invalid value of property <" + PROP_SECOND_WARNING_LEVEL + ">: "
            + props.getProperty(PROP_SECOND_WARNING_LEVEL) + " Not a valid Integer number!";
        logger.log(Level.WARNING, "LGG0425|" + error);
        throw new InitializationException("LGG0404X", error);
      }
      this.secondWarningLevel = props.getIntProperty(PROP_SECOND_WARNING_LEVEL);
    }
    if (props.containsKey(PROP_THIRD_WARNING_LEVEL)) {
      if (!props.isInt(PROP_THIRD_WARNING_LEVEL)) {
        String error = "Invalid value of property <" + PROP_THIRD_WARNING_LEVEL + ">: "
            + props.getProperty(PROP_THIRD_WARNING_LEVEL) + " Not a valid Integer number!";
        logger.log(Level.WARNING, "LGG0426|" + error);
        throw new InitializationException("LGG0405X", error);
      }
      this.thirdWarningLevel = props.getIntProperty(PROP_THIRD_WARNING_LEVEL);
    }
    if (props.containsKey(PROP_THROW_EXCEPTION)) {
      if (!props.isBoolean(PROP_THROW_EXCEPTION)) {
        String error = "Invalid value of property <" + PROP_THROW_EXCEPTION + ">: "
            + props.getProperty(PROP_THROW_EXCEPTION) + " Not a valid Boolean!";
        logger.log(Level.WARNING, "LGG0427|" + error);
        throw new InitializationException("LGG0406X", error);
      }
      this.throwException = props.getBooleanProperty(PROP_THROW_EXCEPTION);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void publish(LogRecord record) {
    // A failed setup drops only the record that tried it; the next loggable record tries again.
    if (!isLoggable(record)) {
      return;
    }
    // The connection is set up lazily on the first loggable record, not in init; setupCalled is
    // volatile because this check runs outside the lock.
    if (!setupCalled) {
      try {
        synchronized (this) {
          // Checked again under the lock, so a setup done meanwhile by another thread is not
          // repeated.
          if (!setupCalled) {
            logger.log(Level.FINE, "Trying to setup DB connection");
            setupDBConnection();
            setupCalled = true;
            logger.log(Level.FINE, "Established DB connection");
          }
        }
      } catch (Exception e) {
        logger.log(Level.FINE, "Setup DB connection failed: {0}", new Object[]{
            e.getMessage(), e});
      }
    }

    if (setupCalled) {
      internalPublish(record);
    }
  }

  void internalPublish(LogRecord record) {
    if (isDoInsertAsynchronously()) {
      logger.finer("Adding a LogRecord to the queue");
      queue.add(record);
      // maxMessages raises this flag while the queue fills. It is cleared before throwing, so only
      // one publish call fails per signal, and the record has already been queued.
      if (signalThirdWarning && throwException) {
        signalThirdWarning = false;
        logger.log(Level.WARNING,
            "LGG0428|The queue of the PAI Logging handler {0} has reached a size of {1}",
            new Object[]{getName(), Integer.toString(thirdWarningLevel)});
        throw new LoggingRuntimeException("LGG0407X",
            "The queue of the PAI Logging handler " + getName() + " has reached a size of "
                + thirdWarningLevel);
      }
    } else {
      logger.finer("Passing a LogRecord synchronously");
      insertSynchronously(record);
      logger.finer("LogRecord passed synchronously");
    }
  }

  /**
   * Initializes the handler.
   *
   * @param properties properties
   * @param factory factory
   * @throws InitializationException exception
   */
  protected void internalInit(TypedProperties properties, LoggingFactory factory) throws InitializationException {
    // do nothing
  }

  /**
   * Gets timeout to wait for the worker when closing.
   *
   * @return timout
   */
  protected int getCloseTimeout() {
    return DEFAULT_CLOSE_TIMEOUT;
  }

  /**
   * inserts a LogRecord synchronously.
   *
   * @param record the Logrecord to insert.
   */
  protected abstract void insertSynchronously(LogRecord record);

  /**
   * must asynchronous insert be done.
   *
   * @return be done or not
   */
  protected abstract boolean isDoInsertAsynchronously();

  /**
   * Get name of handler.
   *
   * @return name
   */
  protected abstract String getName();

  /**
   * Sets up the connection to the database.
   *
   * @throws Exception exception
   */
  protected abstract void setupDBConnection() throws Exception;

  /**
   * Gets the statement executor to be used for this handler.
   *
   * @return executor
   */
  protected abstract AbstractStatementExecutor getExecutor();

  /**
   * Waits for the asynchronous inserter task to finish.
   *
   * @return whether the task finished
   */
  protected abstract boolean join();

  /**
   * Gets the queue with the log records ready for processing.
   *
   * @return the queue
   */
  private LogRecordQueue getQueue() {
    return queue;
  }

  /**
   * Start processing of the queue. The thread will not exit unless released.
   * The queue has to be set before this method is invoked.
   */
  protected final void startInsertAsynchronously() {
    // released is only checked before each remove(), so setting it never interrupts an insert that
    // is in progress.
    logger.log(Level.INFO, "LGG0416|Worker ready to write log messages to the DBMS");
    LogRecord logRecord = null;
    while (!released) {
      try {
        logRecord = getQueue().remove();
      } catch (QueueClosedAndEmptyException queueExcp) {
        logger.log(Level.FINE, "Queue closed and empty, finishing Work");
        break;
      }
      getExecutor().insert(logRecord);
    }
    logger.log(Level.INFO, "LGG0417|Finished Worker to write log messages to the DBMS");
  }

  /**
   * Marks the asynchronous inserter task to be released after the current insert record is finished, next run through the loop
   * finishes the task.
   * releases the Work ready servicer
   * Also release should be called after closing the queue, otherwise the Worker thread waits until blocked by the queue.
   */
  protected final void finishAsynchronousInsert() {
    logger.log(Level.FINE, "release() invoked on asynchronous Work");
    released = true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void close() {
    // There is no connection to close before a setup succeeded, so the executor is not touched.
    if (!setupCalled) {
      return; // nothing to close if no setup succeeded
    }
    if (isDoInsertAsynchronously()) {
      // Closing the queue first lets the worker drain what is left and leave the loop through
      // QueueClosedAndEmptyException; join() waits for that.
      getQueue().closeQueue();

      long startTime = System.currentTimeMillis();
      boolean joined = join();
      long duration = System.currentTimeMillis() - startTime;
      logger.log(Level.FINEST, "join() finished after {0} ms", Long.toString(duration));

      // Whatever is still queued is reported as lost, and the worker is told to stop after its
      // current record instead of draining.
      if (!joined) {
        String error = "Close timeout happend. Worker was not finished after " + getCloseTimeout()
            + " ms. " + "Messages lost: " + getQueue().size();
        logger.log(Level.WARNING, "LGG0415|" + error);
        reportError(error, null, ErrorManager.CLOSE_FAILURE);
        finishAsynchronousInsert();
      }
    }
    getExecutor().closeConnection();
    logger.log(Level.INFO, "LGG0418|DBHandler closed");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void flush() {
    // Nothing is buffered here; queued records are written only by the worker loop.
    return;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void firstWarning(int queueSize) {
    logger.log(Level.WARNING, "LGG0421|The queue of the {0} reached a size of {1}",
        new Object[]{getName(), Integer.toString(queueSize)});
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void secondWarning(int queueSize) {
    logger.log(Level.WARNING, "LGG0422|The queue of the {0} reached a size of {1}",
        new Object[]{getName(), Integer.toString(queueSize)});
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void maxMessages(int queueSize) {
    logger.log(Level.WARNING, "LGG0423|The queue of the {0} reached a size of {1}",
        new Object[]{getName(), Integer.toString(queueSize)});
    // Only a flag is set; the exception itself is thrown later on the publishing thread in
    // internalPublish.
    if (throwException) {
      signalThirdWarning = true;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void acceptLogRecordsAgain(int queueSize) {
    return; // do nothing
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void recordDiscarded(LogRecord record) {
    return; // do nothing
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isInitialized() {
    return initialized;
  }

  int getFirstWarningLevel() {
    return firstWarningLevel;
  }

  int getSecondWarningLevel() {
    return secondWarningLevel;
  }

  int getThirdWarningLevel() {
    return thirdWarningLevel;
  }

  boolean isThrowException() {
    return throwException;
  }

}
