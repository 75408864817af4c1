package com.beltefen.iap.logging;

import java.util.logging.LogRecord;

/**
 * HandlerProxy calls this on a copy of each record before publishing it: the IapLogRecord overload
 * for a copy of an IapLogRecord, the LogRecord overload for any other record.
 */
public interface Interceptor {
	public void intercept(LogRecord record);
	public void intercept(IapLogRecord record);
}
