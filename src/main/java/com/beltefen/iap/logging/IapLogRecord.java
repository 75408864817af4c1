/*
 * Extends LogRecord with a message id, time zone, cluster member, node, process id, version,
 * transaction id and a thread-context map. The main constructor derives the time zone from the
 * record's timestamp and takes the cluster member and node from RuntimeInfo. The copy constructor
 * and the static copy both use copyAttributes to duplicate the standard LogRecord fields.
 * HandlerProxy uses them so that its interceptor can change a copy without touching the original.
 */
package com.beltefen.iap.logging;

import com.beltefen.iap.logging.internal.RuntimeInfo;
import com.beltefen.iap.logging.internal.TimeZone;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class IapLogRecord extends LogRecord {
	static final long serialVersionUID = -4293603064363468190L;
	
	private String messageId;
	private String timeZone;
	private String clusterMember;
	private String node;
	private String processId;
	private String version;
	private String transactionId;
	private HashMap threadContext;
	
	public IapLogRecord(Level level, String messageID, String msg) {
		super(level, msg);
		this.messageId = messageID;
		// getMillis is already set by the super constructor, so the time zone string matches the
		// record's creation time.
		this.timeZone = TimeZone.getInstance().getTimeZoneAsString(this.getMillis());
		this.clusterMember = RuntimeInfo.getInstance().getProcessName();
		this.node = RuntimeInfo.getInstance().getHostAddress();
		// Setting these explicitly makes the getters return empty strings instead of a caller
		// inferred from the stack.
		setSourceClassName("");
		setSourceMethodName("");
	}
	
	public IapLogRecord(IapLogRecord record) {
		// The super constructor assigns a fresh timestamp, sequence number and thread id;
		// copyAttributes then overwrites them with the source's values.
		super(record.getLevel(), record.getMessage());
		IapLogRecord.copyAttributes(record, this);
		this.setMessageId(record.getMessageId());
		this.setProcessId(record.getProcessId());
		// The same HashMap instance is assigned, so later changes to the map show up in both
		// records.
		this.setThreadContext(record.getThreadContext());
		this.setTransactionId(record.getTransactionId());
		this.setVersion(record.getVersion());		
		this.setNode(record.getNode());
		this.setClusterMember(record.getClusterMember());
		this.setTimeZone(record.getTimeZone());
	}
	
	public static LogRecord copy(LogRecord record) {
		// Returns a plain LogRecord, so IapLogRecord fields such as the message id are not carried
		// over.
		return copyAttributes(record, new LogRecord(record.getLevel(), record.getMessage()));
	}
	
	static LogRecord copyAttributes(LogRecord source, LogRecord target) {
		target.setLoggerName(source.getLoggerName());
		target.setMillis(source.getMillis());
		// The parameters array and the thrown exception are shared with the source, not
		// duplicated.
		target.setParameters(source.getParameters());
		target.setResourceBundle(source.getResourceBundle());
		target.setResourceBundleName(source.getResourceBundleName());
		target.setSequenceNumber(source.getSequenceNumber());
		target.setSourceClassName(source.getSourceClassName());
		target.setSourceMethodName(source.getSourceMethodName());
		target.setThreadID(source.getThreadID());
		target.setThrown(source.getThrown());
		return target;
	}
	
	public void setMessageId(String messageId) {		
		this.messageId = messageId;
	}
	
	public String getMessageId() {		
		return this.messageId;
	}
	
	
	public void setProcessId(String processId) {
		this.processId = processId;
	}
	
	public String getProcessId() {		
		return this.processId;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	
	public String getVersion() {		
		return this.version;
	}
	
	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
	
	public String getTransactionId() {		
		return this.transactionId;
	}
	
	public String getNode() {
		return node;
	}
	
	public void setNode(String node) {
		this.node = node;
	}

	public String getClusterMember() {
		return clusterMember;
	}

	public void setClusterMember(String clusterMember) {
		this.clusterMember = clusterMember;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
	
	public void setThreadContext(HashMap threadContext) {
		this.threadContext = threadContext;
	}

	public HashMap getThreadContext() {
		return threadContext;
	}	
	
	public String toString() {
		// String.valueOf turns a null logger name into "null" rather than throwing.
		StringBuffer buf = new StringBuffer(String.valueOf(getLoggerName()));
		buf.append(" " + getLevel()).append(" " + getMessageId()).append(" " + getMessage());
		return buf.toString();
	}
}
