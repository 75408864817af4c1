package com.beltefen.iap.logging.handler;

import com.beltefen.iap.logging.HandlerProxy;

import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * A CompositeHandlerProxy represents a collection of proxied Handlers. It implements the
 * observation mechanism.
 */
class CompositeHandlerProxy extends Handler {

	/**
	 * Fixed at construction. The array order is the order of publishing, flushing and closing.
	 */
	private final HandlerProxy[] targetArr;

	CompositeHandlerProxy(HandlerProxy target) {
		this.targetArr = new HandlerProxy[1];
		this.targetArr[0] = target;
	}

	/**
	 * The list is copied, so later changes to it have no effect.
	 */
	CompositeHandlerProxy(List<HandlerProxy> targets) {
		this.targetArr = new HandlerProxy[targets.size()];
		for (int i = 0; i < this.targetArr.length; i++) {
			this.targetArr[i] = targets.get(i);
		}
	}

	@Override
	public void close() {
		// An exception from one target stops the closing of the ones after it.
		for (int i = 0; i < targetArr.length; i++) {
			targetArr[i].close();
		}
	}

	@Override
	public void flush() {
		for (int i = 0; i < targetArr.length; i++) {
			targetArr[i].flush();
		}
	}

	@Override
	public void publish(LogRecord record) {
		Exception exception = null;
		Handler failedTarget = null;

		// Only Exceptions are caught here; an Error propagates and the remaining targets are
		// skipped.
		for (int i = 0; i < targetArr.length; i++) {
			try {
				targetArr[i].publish(record);
			} catch (Exception e) {
				// The failing Handler is not unregistered here; the remaining targets
				// still receive the record and the last failure is reported afterwards.
				exception = e;
				failedTarget = targetArr[i].getHandler();
			}
		}

		if (exception != null) {
			throw new PublishingFailedException(failedTarget, exception);
		}
	}

	/**
	 * @see com.beltefen.iap.logging.HandlerProxy#unregister(Handler observer)
	 */
	public void unregister(Handler handler) {
		for (int i = 0; i < targetArr.length; i++) {
			targetArr[i].unregister(handler);
		}
	}

	/**
	 * Wraps an Exception that has been thrown by the publishing of a log record
	 */
	static class PublishingFailedException extends RuntimeException {

		private static final long serialVersionUID = -7329601753724268317L;
		/**
		 * Transient because Handler is not serializable, so a deserialized exception has a null
		 * target.
		 */
		private transient Handler target;

		PublishingFailedException(Handler target, Exception cause) {
			super(cause);
			this.target = target;
		}

		Handler getTarget() {
			return target;
		}
	}
}
