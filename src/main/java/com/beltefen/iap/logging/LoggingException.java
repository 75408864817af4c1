package com.beltefen.iap.logging;

import dcx.tools.util.iap.exception.BaseException;

/**
 * This Exception is thrown by the logging framework, if any exception occurs.
 */
public class LoggingException extends BaseException {

	/** generated serial version uid */
	private static final long serialVersionUID = 2163067636975827440L;

	/* Exception IDs AsyncBuffer */
	/** exception ID AsyncBuffer 00 */
	public static final String ASYNCBUFFER_00 = "LGG0000X";
	/** exception ID AsyncBuffer 01 */
	public static final String ASYNCBUFFER_01 = "LGG0001X";
	/** exception ID AsyncBuffer 02 */
	public static final String ASYNCBUFFER_02 = "LGG0002X";
	/** exception ID AsyncBuffer 03 */
	public static final String ASYNCBUFFER_03 = "LGG0003X";
	/** exception ID AsyncBuffer 04 */
	public static final String ASYNCBUFFER_04 = "LGG0004X";
	/** exception ID AsyncBuffer 05 */
	public static final String ASYNCBUFFER_05 = "LGG0005X";
	/** exception ID AsyncBuffer 06 */
	public static final String ASYNCBUFFER_06 = "LGG0006X";

	/* Exception IDs IapLogger */
	/** exception ID IapLogger 00 */
	public static final String IAPLOGGER_00 = "LGG0100X";
	/** exception ID IapLogger 01 */
	public static final String IAPLOGGER_01 = "LGG0101X";
	/** exception ID IapLogger 02 */
	public static final String IAPLOGGER_02 = "LGG0102X";
	/** exception ID IapLogger 03 */
	public static final String IAPLOGGER_03 = "LGG0103X";
	/** exception ID IapLogger 04 */
	public static final String IAPLOGGER_04 = "LGG0104X";

	/* Exception IDs DB2Handler */
	/** exception ID DB2Handler 00 */
	public static final String DB2HANDLER_00 = "LGG0400X";
	/** exception ID DB2Handler 01 */
	public static final String DB2HANDLER_01 = "LGG0401X";
	/** exception ID DB2Handler 02 */
	public static final String DB2HANDLER_02 = "LGG0402X";
	/** exception ID DB2Handler 03 */
	public static final String ABSTR_DB_HANDLER_03 = "LGG0403X";
	/** exception ID DB2Handler 04 */
	public static final String ABSTR_DB_HANDLER_04 = "LGG0404X";
	/** exception ID DB2Handler 05 */
	public static final String ABSTR_DB_HANDLER_05 = "LGG0405X";
	/** exception ID DB2Handler 06 */
	public static final String ABSTR_DB_HANDLER_06 = "LGG0406X";
	/** exception ID DB2Handler 07 */
	public static final String ABSTR_DB_HANDLER_07 = "LGG0407X";

	/* Exception IDs LoggingFactory */
	/** exception ID LoggingFactory 00 */
	public static final String LOGGINGFACTORY_00 = "LGG0500X";
	/** exception ID LoggingFactory 01 */
	public static final String LOGGINGFACTORY_01 = "LGG0501X";
	/** exception ID LoggingFactory 02 */
	public static final String LOGGINGFACTORY_02 = "LGG0502X";
	/** exception ID LoggingFactory 03 */
	public static final String LOGGINGFACTORY_03 = "LGG0503X";
	/** exception ID LoggingFactory 04 */
	public static final String LOGGINGFACTORY_04 = "LGG0504X";
	/** exception ID LoggingFactory 05 */
	public static final String LOGGINGFACTORY_05 = "LGG0505X";
	/** exception ID LoggingFactory 06 */
	public static final String LOGGINGFACTORY_06 = "LGG0506X";
	/** exception ID LoggingFactory 07 */
	public static final String LOGGINGFACTORY_07 = "LGG0507X";
	/** exception ID LoggingFactory 08 */
	public static final String LOGGINGFACTORY_08 = "LGG0508X";
	/** exception ID LoggingFactory 09 */
	public static final String LOGGINGFACTORY_09 = "LGG0509X";
	/** exception ID LoggingFactory 10 */
	public static final String LOGGINGFACTORY_10 = "LGG0510X";
	/** exception ID LoggingFactory 11 */
	public static final String LOGGINGFACTORY_11 = "LGG0511X";
	/** exception ID LoggingFactory 12 */
	public static final String LOGGINGFACTORY_12 = "LGG0512X";

	/* Exception IDs HandlerProxy */
	/** exception ID HandlerProxy 00 */
	public static final String HANDLERPROXY_00 = "LGG0600X";
	/** exception ID HandlerProxy 01 */
	public static final String HANDLERPROXY_01 = "LGG0601X";
	/** exception ID HandlerProxy 02 */
	public static final String HANDLERPROXY_02 = "LGG0602X";
	/** exception ID HandlerProxy 03 */
	public static final String HANDLERPROXY_03 = "LGG0603X";
	/** exception ID HandlerProxy 04 */
	public static final String HANDLERPROXY_04 = "LGG0604X";
	/** exception ID HandlerProxy 05 */
	public static final String HANDLERPROXY_05 = "LGG0605X";
	/** exception ID HandlerProxy 06 */
	public static final String HANDLERPROXY_06 = "LGG0606X";

	/* Exception IDs FileHandler */
	/** exception ID FileHandler 00 */
	public static final String FILEHANDLER_00 = "LGG0700X";
	/** exception ID FileHandler 01 */
	public static final String FILEHANDLER_01 = "LGG0701X";
	/** exception ID FileHandler 02 */
	public static final String FILEHANDLER_02 = "LGG0702X";
	/** exception ID FileHandler 03 */
	public static final String FILEHANDLER_03 = "LGG0703X";
	/** exception ID FileHandler 04 */
	public static final String FILEHANDLER_04 = "LGG0704X";
	/** exception ID FileHandler 05 */
	public static final String FILEHANDLER_05 = "LGG0705X";
	/** exception ID FileHandler 06 */
	public static final String FILEHANDLER_06 = "LGG0706X";
	/** exception ID FileHandler 07 */
	public static final String FILEHANDLER_07 = "LGG0707X";
	/** exception ID FileHandler 08 */
	public static final String FILEHANDLER_08 = "LGG0708X";

	/* Exception IDs FileHandlerHelper */
	/** exception ID FileHandlerHelper 00 */
	public static final String FILEHANDLER_HELPER_00 = "LGG0800X";

	/* Exception IDs ConsoleHandler */
	/** exception ID ConsoleHandler 00 */
	public static final String CONSOLEHANDLER_00 = "LGG0900X";

	/* Exception IDs DebugHandler */
	/** exception ID DebugHandler 00 */
	public static final String DEBUGHANDLER_00 = "LGG1000X";

	/* Exception IDs BaseFormatter */
	/** exception ID BaseFormatter 00 */
	public static final String BASEFORMATTER_00 = "LGG1100X";
	/** exception ID BaseFormatter 01 */
	public static final String BASEFORMATTER_01 = "LGG1101X";

	/* Exception IDs MessageIdFilter */
	/** exception ID MessageIdFilter 00 */
	public static final String MESSAGEID_FILTER_00 = "LGG1200X";

	/* Exception IDs PropertiesLoggingConfiguration */
	/** exception ID PropertiesLoggingConfiguration 00 */
	public static final String PROPS_CONFIGURATION_00 = "LGG1300X";
	/** exception ID PropertiesLoggingConfiguration 01 */
	public static final String PROPS_CONFIGURATION_01 = "LGG1301X";

	/* Exception IDs CLFFFormatter */
	/** exception ID CLFFFormatter 00 */
	public static final String CLFFFORMATTER_00 = "LGG1400X";

	/* Exception IDs StandardFormatter */
	/** exception ID StandardFormatter 00 */
	public static final String STANDARDFORMATTER_00 = "LGG1500X";
	/** exception ID StandardFormatter 01 */
	public static final String STANDARDFORMATTER_01 = "LGG1501X";

	/**
	 * Create a <CODE>LoggingException</CODE> with the specified exception ID.
	 * 
	 * @param exceptionId
	 *            id of the exceptionId
	 */
	public LoggingException(String exceptionId) {
		// Every ID in this class has the form LGG + four digits + X. The first two digits group
		// the component (00 AsyncBuffer, 01 IapLogger, 04 DB handlers, 05 LoggingFactory, 06
		// HandlerProxy, 07 FileHandler, up to 15 StandardFormatter), and the last two number the
		// case within it. New IDs belong in their component's block and must not reuse an existing
		// number, because the ID is what tells the cases apart.
		super(exceptionId);
	}

	/**
	 * Create a <CODE>LoggingException</CODE> with the specified detail message and exception ID.
	 * 
	 * @param exceptionId
	 *            the ID of this exception
	 * @param message
	 *            the detail message associated with this exception
	 */
	public LoggingException(String exceptionId, String message) {
		// The log lines written next to these exceptions reuse the same digits with '|' in place
		// of the trailing X. For example, LOGGINGFACTORY_01 = "LGG0501X" is logged as
		// "LGG0501|...", so the logged text and the thrown ID can be matched. The message passed
		// here is usually the same text that was logged.
		super(exceptionId, message);
	}

	/**
	 * Create a <CODE>LoggingException</CODE> with the specified detail message, exception ID and initial exception
	 * object.
	 * 
	 * @param exceptionId
	 *            the ID of this exception
	 * @param message
	 *            the detail message associated with this exception
	 * @param initialException
	 *            the first (inner) exception
	 */
	public LoggingException(String exceptionId, String message, Throwable initialException) {
		// Use this form when wrapping a lower-level failure, so that its stack trace stays
		// reachable as the cause instead of being lost behind the new ID.
		super(exceptionId, message, initialException);
	}
}
