package com.beltefen.iap.logging.internal;

import java.io.PrintWriter;
import java.util.logging.LogRecord;

/**
 * Writes a dump for a log record to the given writer.
 */
public interface DumpProvider {

	/**
	 * Called with the writer that receives the dump of record r.
	 */
	public void writeDump(PrintWriter writer, LogRecord r);
}
