package com.beltefen.iap.logging.handler;

import java.util.logging.LogRecord;

/**
 * Queue of java.util.logging.LogRecord objects.  
 * 
 *
 */
public interface LogRecordQueue {
	/**
	 * Closes the LogRecordQueue, any subsequent add to the queue will lead to an Exception.
	 * LogRecords already in the queue waiting for removal are unaffected of this method. 
	 */
	void closeQueue();
	/**
	 * Returns true if the queue has been closed by a call to closeQueue, otherwise false.
	 * 
	 * @return true if queue has been closed, otherwise false.
	 * @see #closeQueue()
	 * @see #add(LogRecord)
	 */
	boolean isClosed();
	/**
	 *  Removes the first LogRecord from the list and returns it.
	 *  After a call to closeQueue() this method returns a LogRecord if there are any still in the queue.
	 *  Otherwise the method does not return but an exception is thrown. 
	 *  
	 * @return the first LogRecord from the queue
	 * @throws QueueClosedAndEmptyException if the LogRecordQueue was closed by a call to 'close'
	 * @see #closeQueue()
	 * @see #add(LogRecord)
	 */
	LogRecord remove() throws QueueClosedAndEmptyException;
	/**
	 * Adds a LogRecord at the end of the list. If the LogRecordQueue was closed
	 * an IllegalStateException is thrown.
	 * 
	 * @param record LogRecord to add to the queue
	 * @throws IllegalStateException if the LogRecordQueue was closed by a call to 'close'
	 * @see #closeQueue()
	 * @see #isClosed()
	 */
	void add(LogRecord record);
	/**
	 * Returns true if the queue is empty, false if the queue holds at least one element
	 * 
	 * @return true if queue is empty
	 */
	boolean isEmpty();
	/**
	 * Return the number of LogRecords in the queue
	 * 
	 * @return the number of LogRecords in the queue (-1 if not available)
	 */
	int size();
}
