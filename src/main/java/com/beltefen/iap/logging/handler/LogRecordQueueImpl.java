package com.beltefen.iap.logging.handler;

import java.util.LinkedList;
import java.util.logging.LogRecord;

/**
 * Queue of java.util.logging.LogRecord objects backed by a LinkedList.
 * 
 *
 */
class LogRecordQueueImpl implements LogRecordQueue {
	/**
	 * This list is also the monitor for every wait, notify and structural change.
	 */
	protected LinkedList queue;

	/**
	 * volatile so that isClosed can read the flag without holding the list's lock.
	 */
	protected volatile boolean closed;
	
	public LogRecordQueueImpl() {
		queue = new LinkedList();
	}

	/**
	 * Closes the LogRecordQueue, any subsequent add to the queue will lead to an Exeption.
	 * LogRecords already in the queue waiting for removal are unaffected of this method. 
	 */
	public void closeQueue() {
		synchronized(queue) {
			closed = true;
			// Wakes consumers blocked in remove, so they see the flag and throw once the list is
			// drained.
			queue.notifyAll();
		}
	}
	
	/**
	 * Returns true if the queue has been closed by a call to closeQueue, otherwise false.
	 * 
	 * @return true if queue has been closed, otherwise false.
	 * @see #closeQueue()
	 * @see #add(LogRecord)
	 */
	public boolean isClosed() {
		return closed;
	}
	
	/**
	 *  Removes the first LogRecord from the list and returns it.
	 *  After a call to closeQueue() this method returns a LogRecord if there are any still in the queue.
	 *  Otherwise the method does not return but an exception is thrown. 
	 *  
	 * @return the first LogRecord from the queue
	 * @throws QueueClosedAndEmptyException if the LogRecordQueue was closed by a call to close and the queue is empty
	 * @see #closeQueue()
	 * @see #add(LogRecord)
	 */
	public LogRecord remove() throws QueueClosedAndEmptyException {
		synchronized (queue) {
			// Loop rather than if, because a wake-up may come from closeQueue, from another
			// consumer taking the record, or spuriously. An interrupt is swallowed and the thread
			// waits again.
			while (queue.isEmpty()) {
				// Records queued before closing are still handed out. Only closed and empty
				// together ends the wait with the exception.
				if (closed) {
					throw new QueueClosedAndEmptyException("LogRecordQueue is closed and emtpy");
				}
				try {
					queue.wait();
				} catch (InterruptedException ex) {
					// Ignore it
				}
			}
			return (LogRecord) queue.removeFirst();
		}
	}

	/**
	 * Adds a LogRecord at the end of the list. If the LogRecordQueue was closed
	 * an IllegalStateException is thrown.
	 * 
	 * @param record LogRecord to add to the queue
	 * @throws IllegalStateException if the LogRecordQueue was closed by a call to close
	 * @see #closeQueue()
	 * @see #isClosed()
	 */
	public void add(LogRecord record) {
		synchronized (queue) {
			// Checked under the lock, so no record is added after closeQueue.
			if (closed) {
				throw new IllegalStateException("LogRecordQueue is already closed. Cannot add logrecords");
			}
			queue.add(record);
			// notifyAll so every waiting consumer rechecks the list.
			queue.notifyAll();
		}
	}
	
	/**
	 * Returns true if the queue is empty, false if the queue holds at least one element
	 * 
	 * @return true if queue is empty
	 */
	public boolean isEmpty() {
		return queue.isEmpty();
	}
	
	/**
	 * Return the number of LogRecords in the queue
	 * 
	 * @return the number of LogRecords in the queue
	 */
	public int size() {
		return queue.size();
	}
}
