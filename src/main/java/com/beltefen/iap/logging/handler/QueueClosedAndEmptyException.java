package com.beltefen.iap.logging.handler;

/**
 * Thrown when the LogRecordQueue is closed and empty.
 * 
 *
 */
class QueueClosedAndEmptyException extends Exception {
	private static final long serialVersionUID = 1023764198327029920L;
/**
 * Checked exception, so callers of remove must handle the end of the queue.
 */
QueueClosedAndEmptyException(String msg) {
      super(msg);
   }
}
