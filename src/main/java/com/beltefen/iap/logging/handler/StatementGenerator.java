/*
 * Builds a separate INSERT for every LogRecord from whichever column callbacks the inherited setup
 * makes for it. A fresh StringInsertLogRecordStatement collects, in call order, column names,
 * quoted literal values, '?' markers and raw parameter strings. createSQL joins names with
 * literals into a complete statement, while prepareStatement joins names with markers and binds
 * the collected strings as parameters in the same order. Every value, timestamps and long messages
 * included, ends up as a string.
 */
package com.beltefen.iap.logging.handler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.LogRecord;

/**
 * Responsible for building insert statements
 *
 */
public class StatementGenerator extends AbstractStatementGenerator {

    private final String schema;
    private final String table;
    private final List columns;

    public StatementGenerator(String schema, String table, List columns, Map columnLengthMap) {
        super(columnLengthMap);

        this.schema = schema;
        this.table = table;
        this.columns = columns;
    }

    public String createSQL(LogRecord record) {
        StringInsertLogRecordStatement stmt = new StringInsertLogRecordStatement();
        try {
            setup(stmt, columns, record);
        } catch (SQLException e) {
            // Can be ignored because it cannot occur in this implementation
        }

        return createInsertStatement(schema, table, stmt.getKeyPart(), stmt.getValuePart());
    }

    PreparedStatement prepareStatement(Connection connection, LogRecord record) throws SQLException {
        StringInsertLogRecordStatement stmt = new StringInsertLogRecordStatement();
        setup(stmt, columns, record);

        // Keys and placeholders grow together in appendStringToBuffers, so the n-th marker lines
        // up with the n-th column and the n-th entry of parameters.
        String sql = createInsertStatement(schema, table, stmt.getKeyPart(), stmt.getPlaceholderPart());
        PreparedStatement prepared = connection.prepareStatement(sql);
        try {
            List parameters = stmt.getParameters();
            for (int i = 0; i < parameters.size(); i++) {
                // Every parameter is bound as a string, the index shifted by one because JDBC
                // counts from 1: parameters [x, y] become setString(1, x) and setString(2, y).
                prepared.setString(i + 1, (String) parameters.get(i));
            }
        } catch (SQLException e) {
            // Closes the statement this method opened before rethrowing, since the caller never
            // receives it and so cannot close it.
            prepared.close();
            throw e;
        }
        return prepared;
    }

    private class StringInsertLogRecordStatement implements InsertLogRecordStatement {
        private final StringBuffer keys = new StringBuffer();
        private final StringBuffer values = new StringBuffer();
        private final StringBuffer placeholders = new StringBuffer();
        private final List parameters = new ArrayList();

        public void millis(String columnName, long millis) {
            // Timestamp.toString gives the JDBC escape form yyyy-mm-dd hh:mm:ss.f..., which is
            // sent as plain text.
            appendStringToBuffers(columnName, new Timestamp(millis).toString());
        }

        public void level(String columnName, String pLevelString) {
            appendStringToBuffers(columnName, pLevelString);
        }

        public void loggerName(String columnName, String loggerName) {
            appendStringToBuffers(columnName, loggerName);
        }

        public void sourceClass(String columnName, String pSourceClassString) {
            appendStringToBuffers(columnName, pSourceClassString);
        }

        public void sourceMethod(String columnName, String pSourceMethodString) {
            appendStringToBuffers(columnName, pSourceMethodString);
        }

        public void threadId(String columnName, String pThreadIdString) {
            appendStringToBuffers(columnName, pThreadIdString);
        }

        public void messageId(String columnName, String pMessageIdString) {
            appendStringToBuffers(columnName, pMessageIdString);
        }

        public void message(String columnName, String pText) {
            appendStringToBuffers(columnName, pText);
        }

        public void processId(String columnName, String pProcessId) {
            appendStringToBuffers(columnName, pProcessId);
        }

        public void clusterMember(String columnName, String pClusterMember) {
            appendStringToBuffers(columnName, pClusterMember);
        }

        public void version(String columnName, String pVersion) {
            appendStringToBuffers(columnName, pVersion);
        }

        public void transactionId(String columnName, String pTransactionId) {
            appendStringToBuffers(columnName, pTransactionId);
        }

        public void customCorrelationId(String columnName, String pCustomCorrelationId) throws SQLException {
            appendStringToBuffers(columnName, pCustomCorrelationId);
        }

        public void customUserInfo(String columnName, String pCustomUserInfo) throws SQLException {
            appendStringToBuffers(columnName, pCustomUserInfo);
        }

        public void longMessage(String columnName, byte[] longMsg) throws SQLException {
            // Decoded with the platform default charset, so the resulting text depends on the
            // JVM's encoding setting.
            appendStringToBuffers(columnName, new String(longMsg));
        }

        /**
         * Appends nothing, so a column set to null is left out of the column list entirely and the
         * database gives it its default.
         */
        public void setNull(String columnName, int sqlType) throws SQLException {
        }

        public String getKeyPart() {
            return keys.toString();
        }

        public String getValuePart() {
            return values.toString();
        }

        String getPlaceholderPart() {
            return placeholders.toString();
        }

        List getParameters() {
            return parameters;
        }

        /**
         * Called once per column; all four collections grow together, so their entries stay
         * aligned by position.
         */
        private void appendStringToBuffers(String columnName, String string) {
            appendComma(keys).append(columnName);
            // single quotes are doubled so the value stays a SQL string literal
            appendComma(values).append('\'').append(string == null ? "" : string.replace("'", "''")).append('\'');
            appendComma(placeholders).append('?');
            // Null is stored as an empty string, matching the empty literal '' in the values part
            // rather than SQL NULL.
            parameters.add(string == null ? "" : string);
        }
    }

}
