/*
 * Copies a Throwable's messages, toString text, stack trace elements and a formatted stack trace
 * string into final fields, and answers the Throwable accessors from those copies. Causes are
 * wrapped recursively, so the whole cause chain becomes ThrowableTO objects; printStackTrace
 * prints only the stored string.
 */
package com.beltefen.iap.logging.handler;

import dcx.tools.util.common.text.StringUtil;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Wraps a Throwable, keeping its messages, stack trace and causes as plain values.
 * 
 * 
 */
class ThrowableTO extends Throwable {
	private static final Logger LOGGER = Logger.getLogger("com.ixtatia.iap.logging");

	private static final long serialVersionUID = 4675979916989315910L;
	
	private final StackTraceElement[] stackTraceElements;
	private final String message;
	private final String localizedMessage;
	private final String stringRepresentation;
	private final String stackTraceString;
	
	private ThrowableTO cause;
	
	ThrowableTO(Throwable throwable) {
		this.stackTraceElements = throwable.getStackTrace();
		this.message = throwable.getMessage();
		this.localizedMessage = throwable.getLocalizedMessage();
		this.stringRepresentation = throwable.toString();
		String stackTrace;
		try {
			// If formatting the trace throws a RuntimeException an empty string is stored, so
			// printStackTrace then prints nothing.
			stackTrace = StringUtil.current().stackTrace(throwable);
		} catch(RuntimeException e) {
			LOGGER.log(Level.FINE, "Caught exception while trying to get stacktrace from throwable {0}: {1}", new Object[] {throwable, e.getMessage(), e});
			stackTrace = "";
		}
		this.stackTraceString = stackTrace;
		
		if (throwable.getCause() != null) {
			initCause(throwable.getCause());
		}
	}

	public Throwable getCause() {
		return cause;
	}
	
	/**
	 * Each call wraps its argument in a new ThrowableTO, whose own constructor recurses into that
	 * cause's cause; a second call throws.
	 */
	public synchronized Throwable initCause(Throwable cause) {
		if (this.cause != null) {
			throw new IllegalStateException("Can't overwrite cause");
		}
		this.cause = new ThrowableTO(cause);
		return this;
	}

	public void printStackTrace(PrintStream s) {
		s.print(stackTraceString);
	}

	public void printStackTrace(PrintWriter s) {
		s.print(stackTraceString);
	}

	/**
	 * Returns without recording anything, so the trace stays the one copied from the wrapped
	 * throwable.
	 */
	public synchronized Throwable fillInStackTrace() {
		return this;
	}
	
	public String getMessage() {
		return message;
	}
	
	public String getLocalizedMessage() {
		return localizedMessage;
	}
	
	public StackTraceElement[] getStackTrace() {
		return stackTraceElements;
	}
	
	public String toString() {
		return stringRepresentation;
	}
}
