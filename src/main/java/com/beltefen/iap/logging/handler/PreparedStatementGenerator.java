/*
 * Builds, once per column list, an INSERT with one '?' per column and a map from column name to
 * 1-based parameter index, then fills a PreparedStatement from a LogRecord for each insert. For
 * each record a fresh inner callback object is handed to the inherited setup; whichever callbacks
 * it invokes look up their column's index, bind the value and mark that something was set. The
 * executor uses that boolean to decide whether to execute at all.
 */
package com.beltefen.iap.logging.handler;

import java.io.ByteArrayInputStream;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Responsible for building the prepared statement string and setting up the prepared statement 
 * 
 *
 */
class PreparedStatementGenerator extends AbstractStatementGenerator {
	private static  Logger logger = Logger.getLogger("com.ixtatia.iap.logging");

	
	private final String sql;
	private final List columns;
	/**
	 * Column name to 1-based parameter index, matching the order of the '?' markers in sql; read
	 * by every callback.
	 */
	private final Map paraPos;
	
	PreparedStatementGenerator(String schema, String table, List columns, Map columnLengthMap) {
		super(columnLengthMap);

		this.columns = columns;
		this.paraPos = new HashMap();
		StringBuffer keys = new StringBuffer();
		StringBuffer values = new StringBuffer();
		
		// JDBC parameter indexes start at 1 and i advances in the loop header together with the
		// iterator, so columns A, B, C map to A=1, B=2, C=3 and the values part gets three markers
		// in the same order.
		int i = 1;
		for (Iterator it = columns.iterator(); it.hasNext();i++) {
			String column = (String) it.next();
			appendComma(keys).append(column);
			appendComma(values).append('?');
			Integer pos = i;
			if (logger.isLoggable(Level.FINEST)) {
				logger.log(Level.FINEST, "LGG2201|Column {0} on position {1}", new Object[] {column, pos});
			}
			paraPos.put(column, pos);
		}
		// Computed only here, so every record is inserted with the same SQL text and the same
		// parameter layout.
		sql = createInsertStatement(schema, table, keys.toString(), values.toString());
		logger.log(Level.INFO,"LGG2200|SQL string for prepared statement: {0}", sql);
	}

	/**
	 * Sets up the given PreparedStatement with the values of the given LogRecord. If any value
	 * has been set true is returned, otherwise false.
	 *  
	 * @param stmt the PreparedStatement to set up
	 * @param record the LogRecord holding the values
	 * @return true if any values have been set up, otherwise false 
	 * 
	 * @throws SQLException reports a problem when setting up the statement
	 */
	boolean setupPreparedStatement(PreparedStatement stmt, LogRecord record) throws SQLException {
		// A new callback per record, so the anyValueSet flag starts false each time.
		InsertLogRecordPreparedStmt insertStmt = new InsertLogRecordPreparedStmt(stmt);
		// "column" will be used to find the corresponding parameter position of the
		// prepared statement
		this.setup(insertStmt, this.columns, record);
		
		return insertStmt.isAnyValueSet();
	}
	
	public String getSQL() {
		return sql;
	}
	
	
	/**
	 * Each callback binds its value at the position mapped for columnName and passes the value to
	 * the driver as given, without checking it.
	 */
	private class InsertLogRecordPreparedStmt implements InsertLogRecordStatement {
		private final PreparedStatement stmt;
		private boolean anyValueSet;
		
		InsertLogRecordPreparedStmt(PreparedStatement stmt) {
			this.stmt = stmt;
		}
		
		public void millis(String columnName, long millis) throws SQLException {
			stmt.setTimestamp(getPos(columnName), new Timestamp(millis));
		}

		public void level(String columnName, String pLevelString) throws SQLException {
			stmt.setString(getPos(columnName), pLevelString);
		}

		public void loggerName(String columnName, String loggerName) throws SQLException {
			stmt.setString(getPos(columnName), loggerName);
		}

		public void sourceClass(String columnName, String pSourceClassString) throws SQLException {
			stmt.setString(getPos(columnName), pSourceClassString);
		}
		
		public void sourceMethod(String columnName, String pSourceMethodString) throws SQLException {
			stmt.setString(getPos(columnName), pSourceMethodString);
		}

		public void threadId(String columnName, String pThreadIdString) throws SQLException {
			stmt.setString(getPos(columnName), pThreadIdString);
		}

		public void messageId(String columnName, String pMessageIdString) throws SQLException {
			stmt.setString(getPos(columnName), pMessageIdString);
		}

		public void message(String columnName, String pText) throws SQLException {
			stmt.setString(getPos(columnName), pText);
		}	
		
		public void processId(String columnName, String pProcessId) throws SQLException {
			stmt.setString(getPos(columnName), pProcessId);
		}

		public void clusterMember(String columnName, String pClusterMember) throws SQLException {
			stmt.setString(getPos(columnName), pClusterMember);
		}

		public void version(String columnName, String pVersion) throws SQLException {
			stmt.setString(getPos(columnName), pVersion);
		}

		public void transactionId(String columnName, String pTransactionId) throws SQLException {
			stmt.setString(getPos(columnName), pTransactionId);
		}

		public void customCorrelationId(String columnName, String pCustomCorrelationId) throws SQLException {
			stmt.setString(getPos(columnName), pCustomCorrelationId);
		}

		public void customUserInfo(String columnName, String pCustomUserInfo) throws SQLException {
			stmt.setString(getPos(columnName), pCustomUserInfo);
		}

		public void longMessage(String columnName, byte[] longMsg) throws SQLException {
			ByteArrayInputStream bas = new ByteArrayInputStream(longMsg);
			// available() on a fresh ByteArrayInputStream equals the array length, so the whole
			// array is streamed, e.g. 300 bytes give length 300.
			stmt.setBinaryStream(getPos(columnName), bas, bas.available());
		}

		public void setNull(String columnName, int sqlType) throws SQLException {
			stmt.setNull(getPos(columnName), sqlType);
		}
		
		/**
		 * Sets the flag before the lookup, so every callback, setNull included, marks the record
		 * as having a value.
		 */
		private int getPos(String column) {
			anyValueSet = true;
			return ((Integer) paraPos.get(column)).intValue();
		}
		
		boolean isAnyValueSet() {
			return anyValueSet;
		}
	}
}
