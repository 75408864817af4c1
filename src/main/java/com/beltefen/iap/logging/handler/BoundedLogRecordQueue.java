/*
 * Wraps another LogRecordQueue and bounds it through four states, normal, first warning, second
 * warning and full, which decide whether an added record is stored or discarded and which observer
 * callback fires. add and remove delegate to the current state, and each state switches
 * currentState when the wrapped queue's size hits a threshold. Once full, records are discarded
 * until removals bring the size below firstWarningLevel, unless neverDiscard is set.
 */
package com.beltefen.iap.logging.handler;

import java.util.logging.LogRecord;

class BoundedLogRecordQueue implements LogRecordQueue {

	private State normalState = new NormalState();
	private State firstWarningState = new FirstWarningState();
	private State secondWarningState = new SecondWarningState();
	private State fullState = new FullState();
	/**
	 * Shared by add and remove, so transitions happen on whichever thread calls either method.
	 */
	private State currentState;

	private BoundedLogRecordQueueObserver observer;
	private LogRecordQueue queue;
	private int firstWarningLevel;
	private int secondWarningLevel;
	private int maxMessages;
	/**
	 * False by default; when true the full state still stores records and the size can exceed
	 * maxMessages.
	 */
	private boolean neverDiscard;

	BoundedLogRecordQueue(BoundedLogRecordQueueObserver observer, LogRecordQueue queue,
			int firstWarningLevel, int secondWarningLevel, int maxMessages) {

		// A no-op observer replaces null so the states can call the observer without checks.
		if (observer != null) {
			this.observer = observer;
		} else {
			this.observer = new NoOpObserver();
		}

		this.queue = queue;
		this.firstWarningLevel = firstWarningLevel;
		this.secondWarningLevel = secondWarningLevel;
		this.maxMessages = maxMessages;
		currentState = normalState;
	}

	void setNeverDiscard(boolean neverDiscard) {
		this.neverDiscard = neverDiscard;
	}

	@Override
	public void add(LogRecord record) {
		// The state stores or discards the record and may switch currentState afterwards.
		currentState.publish(record);
	}

	@Override
	public LogRecord remove() throws QueueClosedAndEmptyException {
		return currentState.remove();
	}

	@Override
	public void closeQueue() {
		queue.closeQueue();
	}

	@Override
	public boolean isClosed() {
		return queue.isClosed();
	}

	@Override
	public boolean isEmpty() {
		return queue.isEmpty();
	}

	@Override
	public int size() {
		return queue.size();
	}

	State getCurrentState() {
		return currentState;
	}

	static class NoOpObserver implements BoundedLogRecordQueueObserver {

		@Override
		public void firstWarning(int queueSize) {
			// NoOp
		}

		@Override
		public void secondWarning(int queueSize) {
			// NoOp
		}

		@Override
		public void maxMessages(int queueSize) {
			// NoOp
		}

		@Override
		public void acceptLogRecordsAgain(int queueSize) {
			// NoOp
		}

		@Override
		public void recordDiscarded(LogRecord record) {
			// NoOp
		}
	}

	/**
	 * base class for all queue states
	 */
	abstract class State {
		abstract void publish(LogRecord record);

		abstract LogRecord remove() throws QueueClosedAndEmptyException;

		void accept(LogRecord record) {
			queue.add(record);
		}

		void discard(LogRecord record) {
			observer.recordDiscarded(record);
		}
	}

	/**
	 * Queue is not yet full. Entries are stored until queue size reaches
	 * firstWarningLevel.
	 */
	class NormalState extends State {

		NormalState() {
		}

		@Override
		void publish(LogRecord record) {
			accept(record);
			// Equality, not a range check, so the transition fires when one add brings the size to
			// exactly the level; with defaults the 10000th queued record triggers
			// firstWarning(10000).
			if (queue.size() == firstWarningLevel) {
				observer.firstWarning(firstWarningLevel);
				currentState = firstWarningState;
			}
		}

		@Override
		LogRecord remove() throws QueueClosedAndEmptyException {
			return queue.remove();
		}
	}

	/**
	 * Queue reached its first warning level. Entries are still stored up to
	 * secondWarningLevel.
	 */
	class FirstWarningState extends State {

		FirstWarningState() {
		}

		@Override
		void publish(LogRecord record) {
			accept(record);
			if (queue.size() == secondWarningLevel) {
				currentState = secondWarningState;
				observer.secondWarning(secondWarningLevel);
			}
		}

		@Override
		LogRecord remove() throws QueueClosedAndEmptyException {
			LogRecord record = queue.remove();
			// Falling back to normal sends no notification; only leaving the full state does.
			if (queue.size() < firstWarningLevel) {
				// queue size fell below the first warning level
				currentState = normalState;
			}
			return record;
		}
	}

	/**
	 * Queue reached its second warning level. Entries are still stored up to maxMessages.
	 */
	class SecondWarningState extends State {

		SecondWarningState() {
		}

		@Override
		void publish(LogRecord record) {
			accept(record);
			if (queue.size() == maxMessages) {
				currentState = fullState;
				observer.maxMessages(maxMessages);
			}
		}

		@Override
		LogRecord remove() throws QueueClosedAndEmptyException {
			LogRecord record = queue.remove();
			// Returns only when the size is exactly firstWarningLevel after removal; with defaults
			// it must drain from 12500 to 10000.
			if (queue.size() == firstWarningLevel) {
				currentState = firstWarningState;
			}
			return record;
		}
	}

	/**
	 * Queue is full. Entries are discarded until queue size falls below firstWarningLevel.
	 */
	class FullState extends State {

		FullState() {
		}

		@Override
		void publish(LogRecord record) {
			// Without neverDiscard the record is not stored and the observer only counts it.
			if (neverDiscard) {
				// in never-discard mode the record is queued even when the queue is full
				accept(record);
			} else {
				discard(record);
			}
		}

		@Override
		LogRecord remove() throws QueueClosedAndEmptyException {
			LogRecord record = queue.remove();
			// With defaults the queue fills at 15000 and switches back on the removal that leaves
			// 9999, i.e. after 5001 removals, reporting firstWarningLevel - 1 as the size.
			if (queue.size() < firstWarningLevel) {
				currentState = normalState;
				observer.acceptLogRecordsAgain(firstWarningLevel - 1);
			}
			return record;
		}
	}

}
