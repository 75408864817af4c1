/*
 * Callback contract through which log record fields are handed to a statement builder, one method
 * per field, each naming the target column. The prepared-statement implementation binds each value
 * at that column's parameter position, while the string-based one appends the column and a quoted
 * value to SQL text.
 */
package com.beltefen.iap.logging.handler;

import java.sql.SQLException;

/**
 * Interface for SQL string generation and setup of prepared statements 
 * 
 *
 */
public abstract interface InsertLogRecordStatement {
	
	public void millis(String columnName, long millis) throws SQLException;
	
	public void level(String columnName, String pLevelString) throws SQLException;
	
	public void loggerName(String columnName, String loggerName) throws SQLException;
	
	public void sourceClass(String columnName, String pSourceClassString) throws SQLException;
	
	public void sourceMethod(String columnName, String pSourceMethodString) throws SQLException;
	
	public void threadId(String columnName, String pThreadIdString) throws SQLException;
	
	public void messageId(String columnName, String pMessageIdString) throws SQLException;
	
	/**
	 * The only field passed as raw bytes; the prepared implementation streams them as binary, the
	 * string one turns them into text.
	 */
	public void longMessage(String columnName, byte[] longMsg) throws SQLException;
	
	public void message(String columnName, String pText) throws SQLException;
	
	public void processId(String columnName, String pProcessId) throws SQLException;
	
	public void clusterMember(String columnName, String pClusterMember) throws SQLException;
	
	public void version(String columnName, String pVersion) throws SQLException;
	
	public void transactionId(String columnName, String pTransactionId) throws SQLException;
		
	public void customCorrelationId(String columnName, String pCustomCorrelationId) throws SQLException;
	
	public void customUserInfo(String columnName, String pCustomUserInfo) throws SQLException;
	
	/**
	 * sqlType is a java.sql.Types code for the column left empty.
	 */
	public void setNull(String columnName, int sqlType) throws SQLException;
}
