/*
 * Writes a separate dump file for each record at SEVERE or above whose message id is registered as
 * a trigger, provided a dump provider has been set. publish checks isLoggable, then createDump
 * builds a timestamped file name under the log directory, writes a header, lets the provider write
 * the body, and writes a footer. The provider writes through a wrapper that ignores close, so the
 * footer can still be written afterwards. A file that cannot be opened, or a RuntimeException from
 * the provider, is logged as a warning and not rethrown. Triggers and the provider must be set
 * before records arrive.
 */
package com.beltefen.iap.logging;

import com.beltefen.iap.logging.handler.FileHandlerHelper;
import com.beltefen.iap.logging.internal.DumpProvider;
import com.beltefen.iap.logging.internal.JSR47MessageId;
import com.beltefen.iap.logging.internal.MessageFormatter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

class DumpHandler extends Handler {
	private static final SystemLogger logger = SystemLogger.getSystemLogger("com.ixtatia.iap.logging"); 
	
	private final String logDir;
	private DumpProvider dumpProvider;
	/**
	 * Message ids that cause a dump; each record's id from JSR47MessageId.getMessageId must equal
	 * an entry exactly.
	 */
	private final Set dumpTriggers = new HashSet();
	
	DumpHandler(String logDir) {
		this.logDir = logDir;
		// Defaults the threshold to SEVERE, so super.isLoggable rejects WARNING and below even
		// when the id is a trigger.
		this.setLevel(Level.SEVERE);
	}
	
	public boolean isLoggable(LogRecord record) {
		// All three conditions must hold; without a provider from setDumpProvider, no record is
		// ever dumped.
		return super.isLoggable(record) && containsDumpTrigger(record) && dumpProvider != null;
	}

	public void publish(LogRecord record) {
		if( isLoggable(record) ) {
			if(dumpProvider != null) {
				createDump(dumpProvider, record);
			}
		}
	}
	
	private void createDump(DumpProvider dumpProvider, LogRecord record) {
		String messageId = JSR47MessageId.getMessageId(record);
		// The date has second precision, and FileOutputStream truncates, so a second dump for the
		// same level and id within one second replaces the first file.
		String dumpFileName = createDumpFileName(new Date(), record.getLevel(), messageId);
		logger.fine("Create dump, messageId={0}, dumpFileName={1}, dumpProvider={2}", messageId, dumpFileName, dumpProvider.getClass().getName());
		File dumpFile = new File(dumpFileName);
		// The parent directory is created first so that the stream can open a file in a log
		// directory that does not exist yet.
		FileHandlerHelper.createParentDirectory(dumpFile);
		PrintWriter out = null;
		try {
			out = new PrintWriter(new FileOutputStream(dumpFile));
			writeHeader(out, record);
			// The wrapper keeps the provider from closing the stream before writeFooter runs.
			dumpProvider.writeDump(new UnclosablePrintWriter(out), record);
			writeFooter(out, record);
			out.flush();
			out.close();
			logger.info("LGG2400", "Created dump file {0}", dumpFile.getAbsolutePath());
		} catch (FileNotFoundException e) {
			logger.warning("LGG2401", "Could not create dump file {0}: {1}", dumpFileName, e.getMessage(), e);
		} catch (RuntimeException e) {	
			logger.warning("LGG2402", "Dump Provider {0} threw a RuntimeException while creating information dump for log message {1}: {2}", 
					dumpProvider.getClass().getName(), messageId, e.getMessage(), e);
		} finally {
			// Closes the stream when an exception skipped the close in the try block;
			// PrintWriter.close has no effect a second time.
			if (out != null) {
				out.close();
			}
		}
	}

	public void close() throws SecurityException {
		// do nothing
	}

	public void flush() {
		// do nothing
	}

	void setDumpProvider(DumpProvider dumpProvider) {
		this.dumpProvider = dumpProvider;
	}

	
	void addDumpTrigger(String messageId) {
		this.dumpTriggers.add(messageId);
	}

	boolean containsDumpTrigger(LogRecord record) {
		return this.dumpTriggers.contains(JSR47MessageId.getMessageId(record));
	}

	String createDumpFileName(Date now, Level level, String messageId) {
		String date = new SimpleDateFormat("yyyyMMdd_HHmmss").format(now);
		// Level prints as its name, e.g. logDir "logs", SEVERE and id "X1" give
		// "logs/pai_SEVERE-X1_<yyyyMMdd_HHmmss>.log".
		return logDir + "/pai_" + level + "-" + messageId + "_" + date + ".log";
	}
	
	private void writeHeader(PrintWriter out, LogRecord record) {
		String messageId; 
		String clusterMember;
		String timeZone;
		// Only IapLogRecord carries message id, cluster member and time zone; plain records get
		// placeholders and an empty time zone.
		if(record instanceof IapLogRecord) {
			messageId = ((IapLogRecord)record).getMessageId();			
			clusterMember = ((IapLogRecord)record).getClusterMember();
			timeZone = ((IapLogRecord)record).getTimeZone();
		} else {
			messageId = "Not available";			
			clusterMember = "Not available";
			timeZone = "";
		}		
		// Uses the record's own timestamp with milliseconds, not the time the dump is written.
		String time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS").format(new Date(record.getMillis()));
		out.println("######################### PAI Information Dump ##########################");
		out.println("# Logger        : " + record.getLoggerName());
		out.println("# Time          : " + time + " " + timeZone);
		out.println("# Message Id    : " + messageId);
		// Text comes from MessageFormatter with the record's parameters and throwable, not from
		// this handler's Formatter.
		out.println("# Message       : " + this.formatMessage(record));
		out.println("# ClusterMember : " + clusterMember);
		out.println("#########################################################################");
		out.println();
		out.println("---------------------------- Begin Dump ---------------------------------");
		
		
	}
	
	private void writeFooter(PrintWriter out, LogRecord record) {
		out.println("----------------------------- End Dump ----------------------------------");
	}
	
	private String formatMessage(LogRecord record) {
		return new MessageFormatter().format(record.getMessage(), record.getParameters(), record.getThrown());
	}
	
	/**
	 * Overrides only close; every other call passes through to the wrapped writer, so output and
	 * flush still reach the dump file.
	 */
	static class UnclosablePrintWriter extends PrintWriter {
		public UnclosablePrintWriter(PrintWriter out) {
			super(out);
		}

		public void close() {
			logger.fine("Ignoring close() call");
		}		
	}
}
