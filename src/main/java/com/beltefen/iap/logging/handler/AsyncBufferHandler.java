/*
 * Decouples logging callers from slow target Handlers by queueing accepted LogRecords and letting
 * one dispatcher thread per handler forward them to the configured targets. init reads the
 * thresholds and targets from the properties, builds a BoundedLogRecordQueue with those
 * thresholds, then starts the dispatcher; publish enqueues on the caller's thread while the
 * dispatcher removes records and hands them to a CompositeHandlerProxy. The handler also observes
 * its own queue, so threshold crossings and discarded records come back as callbacks that write
 * status records straight to the targets and the root logger, bypassing the queue. close stops
 * intake, waits for the dispatcher to drain the queue, then detaches from and closes the targets.
 */
package com.beltefen.iap.logging.handler;

import com.beltefen.iap.logging.HandlerProxy;
import com.beltefen.iap.logging.IapLogRecord;
import com.beltefen.iap.logging.Initializable;
import com.beltefen.iap.logging.InitializationException;
import com.beltefen.iap.logging.LoggingFactory;
import com.beltefen.iap.logging.PropertiesChecker;
import com.beltefen.iap.logging.internal.TypedProperties;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.logging.ErrorManager;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class AsyncBufferHandler extends Handler implements BoundedLogRecordQueueObserver, Initializable {

	/**
	 * Keys read by setProperties; targets holds a multi-valued list of handler names, the other
	 * three are integers.
	 */
	public static final String PROP_TARGETS = "targets";
	public static final String PROP_MAX_MESSAGES = "maxMessages";
	public static final String PROP_FIRST_WARNING_LEVEL = "firstWarningLevel";
	public static final String PROP_SECOND_WARNING_LEVEL = "secondWarningLevel";

	/**
	 * Default queue thresholds; a record is only discarded once the queue holds maxMessages
	 * entries.
	 */
	static final int DEFAULT_MAX_MESSAGES = 15000;
	static final int DEFAULT_FIRST_WARNING_LEVEL = 10000;
	static final int DEFAULT_SECOND_WARNING_LEVEL = 12500;
	private static final Logger LOGGER  = Logger.getLogger("com.ixtatia.iap.logging");
    private static final Logger ROOT_LOGGER = Logger.getLogger("");
    
	/**
	 * Static, so the dispatcher threads of every instance share this group and its
	 * uncaught-exception reporting.
	 */
	private static final DispatcherThreadGroup DISPATCHER_THREAD_GRP = new DispatcherThreadGroup(ROOT_LOGGER);

	private int firstWarningLevel = DEFAULT_FIRST_WARNING_LEVEL;
	private int secondWarningLevel = DEFAULT_SECOND_WARNING_LEVEL;
	private int maxMessages = DEFAULT_MAX_MESSAGES;
	/**
	 * May already be set by the package constructor, in which case any configured targets property
	 * is ignored.
	 */
	private CompositeHandlerProxy targets;
	private LogRecordQueue queue;
	private DispatcherThread dispatcherThread;
	private boolean initialized;
	/**
	 * Set from the dispatcher's daemon status when forwarding starts; while false, publish drops
	 * every record.
	 */
	private boolean queueAvailable;
	/**
	 * Incremented on each discard while the queue is full, reported and reset when the queue
	 * accepts records again.
	 */
	private int numberOfLostMessages;

	public AsyncBufferHandler() {
	}

	/**
	 * Package protected constructor with a single target.
	 */
	AsyncBufferHandler(HandlerProxy target) {
		targets = new CompositeHandlerProxy(target);
	}

	@Override
	public void init(Properties properties, LoggingFactory factory) throws InitializationException {
		if (initialized) {
			throw new IllegalStateException("AsyncBufferHandler already initialized");
		}

		PropertiesChecker.checkProperties(getClass(), properties);
		setProperties(new TypedProperties(properties), factory);

		queue = new BoundedLogRecordQueue(this, new LogRecordQueueImpl(), firstWarningLevel, secondWarningLevel,
				maxMessages);

		dispatcherThread = new DispatcherThread();
		// Code on the dispatcher that asks for the context class loader gets the loader of this
		// class rather than that of the thread calling init.
		dispatcherThread.setContextClassLoader(this.getClass().getClassLoader());
		startForwarding();

		initialized = true;
	}

	/**
	 * Each numeric property is optional; a non-integer value aborts initialization, while a
	 * non-positive one is silently ignored by the setter so the default stays.
	 */
	void setProperties(TypedProperties props, LoggingFactory factory) throws InitializationException {
		if (props.containsKey(PROP_MAX_MESSAGES)) {
			if (!props.isInt(PROP_MAX_MESSAGES)) {
				String error = "Invalid value of property <" + PROP_MAX_MESSAGES + ">: "
						+ props.getProperty(PROP_MAX_MESSAGES) + " Not a valid Integer number!";
				LOGGER.log(Level.WARNING, "LGG0004|" + error);
				throw new InitializationException("LGG0000X", error);
			}

			setMaxMessages(props.getIntProperty(PROP_MAX_MESSAGES));
		}

		if (props.containsKey(PROP_FIRST_WARNING_LEVEL)) {
			if (!props.isInt(PROP_FIRST_WARNING_LEVEL)) {
				String error = "Invalid value of property <" + PROP_FIRST_WARNING_LEVEL + ">: "
						+ props.getProperty(PROP_FIRST_WARNING_LEVEL) + " Not a valid Integer number!";
				LOGGER.log(Level.WARNING, "LGG0005|" + error);
				throw new InitializationException("LGG0001X", error);
			}

			setFirstWarningLevel(props.getIntProperty(PROP_FIRST_WARNING_LEVEL));
		}

		if (props.containsKey(PROP_SECOND_WARNING_LEVEL)) {
			if (!props.isInt(PROP_SECOND_WARNING_LEVEL)) {
				String error = "Invalid value of property <" + PROP_SECOND_WARNING_LEVEL + ">: "
						+ props.getProperty(PROP_SECOND_WARNING_LEVEL) + " Not a valid Integer number!";
				LOGGER.log(Level.WARNING, "LGG0006|" + error);
				throw new InitializationException("LGG0002X", error);
			}

			setSecondWarningLevel(props.getIntProperty(PROP_SECOND_WARNING_LEVEL));
		}

		// Configured targets are resolved only when none were given to the constructor; with
		// neither, initialization fails.
		if (props.containsKey(PROP_TARGETS) && (targets == null)) {
			String[] targetNames = props.getMultiValueProperty(PROP_TARGETS);
			List<HandlerProxy> targetList = new ArrayList<HandlerProxy>();

			for (int i = 0; i < targetNames.length; i++) {
				try {
					// An IllegalArgumentException from the factory is treated as a circular
					// handler reference, and a null result means the name is not configured.
					HandlerProxy target = factory.getHandler(targetNames[i], this);
					if (target != null) {

						// Handlers marked AsyncBufferHandlerIncompatible are rejected, failing the
						// whole initialization.
						if (target.getHandler() instanceof AsyncBufferHandlerIncompatible) {
							String error = "Handler " + targetNames[i]
									+ "  must not be attached to an AsyncBufferHandler.";
							LOGGER.log(Level.WARNING, "LGG0010|" + error);
							throw new InitializationException("LGG0006X", error);
						}

						targetList.add(target);
					} else {
						String error = "Handler could not be set: " + targetNames[i]
								+ ". Not found in configuration";
						LOGGER.log(Level.WARNING, "LGG0009|" + error);
						throw new InitializationException("LGG0004X", error);
					}
				} catch (IllegalArgumentException e) {
					String error = "Target Handler not set to avoid a circular reference";
					LOGGER.log(Level.WARNING, "LGG0007|" + error);
					throw new InitializationException("LGG0005X", error, e);
				}
			}

			targets = new CompositeHandlerProxy(targetList);
		} else if (!props.containsKey(PROP_TARGETS) && (targets == null)) {
			String error = "No target Handlers available";
			LOGGER.log(Level.WARNING, "LGG0008|" + error);
			throw new InitializationException("LGG0003X", error);
		}
	}

	/**
	 * A second call throws; calling start twice on the same Thread would otherwise raise
	 * IllegalThreadStateException.
	 */
	void startForwarding() {
		if (!dispatcherThread.running) {
			dispatcherThread.start();
			// Stays false when the dispatcher could not be made a daemon thread.
			queueAvailable = dispatcherThread.isDaemon();
		} else {
			throw new IllegalStateException("Forwarding is already started");
		}
	}

	/**
	 * @see com.beltefen.iap.logging.Initializable#isInitialized()
	 */
	@Override
	public boolean isInitialized() {
		return initialized;
	}

	@Override
	public void close() {
		// Closing the queue first lets the dispatcher forward what is left and exit its loop; an
		// interrupt during join is only logged and closing continues.
		queue.closeQueue();
		try {
			dispatcherThread.join();
		} catch (InterruptedException ex) {
			ROOT_LOGGER.log(Level.FINEST,"AsyncBufferHandler caught InterruptedException in close()");
		}

		// detach from the target handlers before closing them
		targets.unregister(this);

		targets.close();
		ROOT_LOGGER.log(Level.FINE,"LGG0011|AsyncBufferHandler closed");
	}

	@Override
	public void flush() {
		// Only the targets are flushed; records still queued are not forwarded by this call.
		targets.flush();
	}

	@Override
	public void publish(LogRecord record) {
		if (!isLoggable(record)) {
			return;
		}

		// The record is reported to the ErrorManager, if any, and dropped rather than queued.
		if (!queueAvailable) {
			if (getErrorManager() != null) {
				getErrorManager().error(
						"Publishing a LogRecord failed, because LogRecordQueue is not available", null,
						ErrorManager.GENERIC_FAILURE);
			}
			return;
		}

		// Converting here captures each parameter's string form at publish time, not later when
		// the dispatcher forwards the record.
		Object[] params = record.getParameters();
		if (params != null) {
			record.setParameters(convertToStringRepresentation(params));
		}
		queue.add(record);
	}

	/**
	 * Returns a new array of the same length, e.g. [null, 5, someObject] becomes [null, 5,
	 * someObject.toString()], while a Throwable is wrapped in a ThrowableTO.
	 */
	Object[] convertToStringRepresentation(Object[] params) {
		Object[] outArr = new Object[params.length];

		for (int i = 0; i < params.length; i++) {
			if (params[i] == null) {
				// null parameters stay null
			} else if ((params[i] instanceof Date) || (params[i] instanceof Number)
					|| (params[i] instanceof String) || (params[i] instanceof Boolean)) {
				// Keeps the object's type.
				outArr[i] = params[i];
			} else if (params[i] instanceof Throwable) {
				outArr[i] = new ThrowableTO((Throwable) params[i]);
			} else {
				outArr[i] = params[i].toString();
			}
		}

		return outArr;
	}

	@Override
	public void acceptLogRecordsAgain(int queueSize) {
		// Called from the queue's remove, so it runs on the dispatcher thread; the status record
		// goes directly to the targets.
		String msg = "AsyncBuffer queue has reached " + queueSize + " and accepts LogRecords again. "
				+ "Ignored LogRecords: " + numberOfLostMessages;

		targets.publish(new IapLogRecord(Level.INFO, "LGG0000",msg));
		ROOT_LOGGER.log(Level.INFO,"LGG0000|"+msg);
		// Reset after reporting, so each report covers one full period.
		numberOfLostMessages = 0;
	}

	@Override
	public void firstWarning(int queueSize) {
		String msg = "AsyncBuffer queue has reached " + queueSize + " entries";
		targets.publish(new IapLogRecord(Level.WARNING, "LGG0001",msg));
		ROOT_LOGGER.log(Level.WARNING, "LGG0001|" + msg);
	}

	@Override
	public void secondWarning(int queueSize) {
		String msg = "AsyncBuffer queue has reached " + queueSize + " entries";
		targets.publish(new IapLogRecord(Level.WARNING, "LGG0002",msg));
		ROOT_LOGGER.log(Level.WARNING, "LGG0002|" + msg);
	}

	@Override
	public void maxMessages(int queueSize) {
		String msg = "AsyncBuffer queue has reached " + queueSize
				+ " and all new messages will be lost until the queue has reached " + firstWarningLevel;

		targets.publish(new IapLogRecord(Level.WARNING, "LGG0003",msg));
		// Logged as SEVERE to the root logger but WARNING to the targets, and also printed to
		// standard error.
		ROOT_LOGGER.log(Level.SEVERE, "LGG0003|" +msg);
		System.err.println(msg);
	}

	@Override
	public void recordDiscarded(LogRecord record) {
		numberOfLostMessages++;
	}

	/**
	 * Non-positive values are ignored; after init a change has no effect on the queue, which
	 * copied the value at construction.
	 */
	public void setFirstWarningLevel(int firstWarningLevel) {
		if (firstWarningLevel > 0) {
			this.firstWarningLevel = firstWarningLevel;
		}
	}

	public int getFirstWarningLevel() {
		return firstWarningLevel;
	}

	public void setSecondWarningLevel(int secondWarningLevel) {
		if (secondWarningLevel > 0) {
			this.secondWarningLevel = secondWarningLevel;
		}
	}

	public int getSecondWarningLevel() {
		return secondWarningLevel;
	}

	public void setMaxMessages(int maxMessages) {
		if (maxMessages > 0) {
			this.maxMessages = maxMessages;
		}
	}

	public int getMaxMessages() {
		return maxMessages;
	}

	public int numberOfRecordsInQueue() {
		// Only valid after init, since queue is created there.
		return queue.size();
	}

	/**
	 * DispatcherThread dispatches messages to target Handlers.
	 */
	private class DispatcherThread extends Thread {

		private volatile boolean running;

		DispatcherThread() {
			// Joins the shared group so an exception escaping run is logged by
			// DispatcherThreadGroup.
			super(DISPATCHER_THREAD_GRP, "AsynBufferHandler-DispatcherThread");
			try {
				// As a daemon the thread does not keep the JVM alive; a SecurityException marks
				// the queue unavailable so publish drops records.
				setDaemon(true);
			} catch (IllegalThreadStateException e) {
			} catch (SecurityException e) {
				queueAvailable = false;
				reportError("Initializing the DispatcherThread failed", e, ErrorManager.GENERIC_FAILURE);
			}
		}

		@Override
		public void run() {
			// Set by the thread itself, so running only turns true once run has begun.
			running = true;
			LogRecord logRecord = null;
			// Loops while the queue is open or still holds records, so records queued before close
			// are forwarded before the thread ends.
			do {
				try {
					logRecord = queue.remove();
				} catch (QueueClosedAndEmptyException e) {
					// Terminate logging thread
					break;
				}
				try {
					// A failing target is reported and the loop goes on with the next record,
					// keeping the dispatcher alive.
					targets.publish(logRecord);
				} catch (CompositeHandlerProxy.PublishingFailedException e) {
					reportError("Publishing a LogRecord to a target handler failed, "
									+ "target handler: " + e.getTarget() + " LogRecord Message: "
									+ logRecord.getMessage(), (Exception) e.getCause(),
							ErrorManager.GENERIC_FAILURE);
				}
			} while (!queue.isClosed() || !queue.isEmpty());

			running = false;
		}
	}

	/**
	 * ThreadGroup that logs uncaught exceptions and dumps them to std.err.
	 */
	static class DispatcherThreadGroup extends ThreadGroup {

		private final Logger logger;

		public DispatcherThreadGroup(Logger logger) {
			super("AsyncBufferHandler - DispatcherThread Group");
			this.logger = logger;
		}

		/**
		 * The dispatcher thread ends after this; nothing restarts it, so later queued records are
		 * not forwarded.
		 */
		@Override
		public void uncaughtException(Thread t, Throwable e) {
			String error = "DispatcherThread of AsyncBuffer died. Cause: " + e.getMessage();
			logger.log(Level.SEVERE, error, e);
			System.err.println(error);
			e.printStackTrace();
		}

	}
}
