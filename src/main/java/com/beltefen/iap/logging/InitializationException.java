/*
 * LoggingException for failed configuration, carrying an id, a message and optionally the cause.
 */
package com.beltefen.iap.logging;

public class InitializationException extends LoggingException {
	private static final long serialVersionUID = -7884979473330557095L;

	public InitializationException(String id, String message) {
		super(id, message);
	}

	public InitializationException(String id, String message, Throwable initialException) {
		super(id, message, initialException);
	}
}
