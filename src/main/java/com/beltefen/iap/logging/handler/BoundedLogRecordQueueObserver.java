package com.beltefen.iap.logging.handler;

import java.util.logging.LogRecord;

/**
 * Callbacks are invoked from inside add or remove, so they run on whichever thread called those.
 */
public interface BoundedLogRecordQueueObserver {

	/**
	 * Notifies the observer that the queue size has reached the first warning level.
	 */
	void firstWarning(int queueSize);

	/**
	 * Notifies the observer that the queue size has reached the second warning level.
	 */
	void secondWarning(int queueSize);

	/**
	 * Notifies the observer that the queue size has reached the maximal threshold.
	 */
	void maxMessages(int queueSize);

	/**
	 * Notifies the observer that the queue accepts again new values, i.e. its size has been reduced
	 * below the first warning level.
	 */
	void acceptLogRecordsAgain(int queueSize);

	/**
	 * Notifies the observer that the newest record is discarded as the queue is full.
	 */
	void recordDiscarded(LogRecord record);
}
