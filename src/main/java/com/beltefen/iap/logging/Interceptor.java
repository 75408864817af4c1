package com.beltefen.iap.logging;

import java.util.logging.LogRecord;

/**
 * HandlerProxy calls this on a copy of each record before publishing it. Because that copy's
 * static type is LogRecord, the LogRecord overload is the one called there.
 */
public interface Interceptor {
	public void intercept(LogRecord record);
	public void intercept(IapLogRecord record);
}
