/*
 * Inserts each LogRecord through one parameterised INSERT whose SQL comes from
 * PreparedStatementGenerator; it is prepared once on the current connection and then reused. On an
 * SQLException the statement is closed, a new connection is requested, the statement is prepared
 * afresh and the insert is retried once. A second failure is logged as a warning and passed to
 * reportError rather than thrown.
 */
package com.beltefen.iap.logging.handler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.logging.ErrorManager;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * This class is responsible for generating and inserting prepared statements
 *
 */
class PreparedStatementExecutor extends AbstractStatementExecutor {

    private static final Logger LOGGER = Logger.getLogger("com.ixtatia.iap.logging");

    private final PreparedStatementGenerator generator;
    /**
     * Kept across calls and tied to the connection it was prepared on, so it must be dropped
     * whenever that connection is replaced.
     */
    private PreparedStatement preparedStmt;

    PreparedStatementExecutor(JdbcConnectionFactory conFactory, String schema, String table, List columns,
                              Map columnLengthMap) {
        super(conFactory, schema, table, columns, columnLengthMap);
        generator = new PreparedStatementGenerator(schema, table, columns, columnLengthMap);
    }

    protected void insert(LogRecord record) {
        try {
            try {
                Connection connection = getConnection();
                // prepared statement is created once and reused for subsequent inserts
                if (this.preparedStmt == null) {
                    this.preparedStmt = connection.prepareStatement(generator.getSQL());
                    LOGGER.log(Level.FINE, "PreparedStatement created");
                }
                executeUpdate(this.preparedStmt, record);
            } catch (SQLException e) {
                LOGGER.log(Level.FINER, "LGG2101|Caught SQLException while trying to insert LogRecord into database: {0}", new Object[]{e.getMessage(), e});
                close(preparedStmt);
                Connection connection = createNewConnection();
                // Cleared before re-preparing so that, if prepareStatement fails here, the next
                // call prepares a new statement instead of reusing the closed one.
                this.preparedStmt = null;
                this.preparedStmt = connection.prepareStatement(generator.getSQL());
                LOGGER.log(Level.FINER, "LGG2102|Retrying to insert LogRecord into database");
                executeUpdate(this.preparedStmt, record);
            }
        } catch (SQLException e) {
            LOGGER.log(Level.WARNING, "LGG2100|Could not insert LogRecord {0} into database with prepared statement, reason: {1}", new Object[]{record.getMessage(), e.getMessage(), e});
            reportError("Could not insert LogRecord into database with prepared statement", e, ErrorManager.GENERIC_FAILURE);
        }
    }

    private void executeUpdate(PreparedStatement stmt, LogRecord record) throws SQLException {
        // When setup bound no value there is nothing to insert, so the row is skipped without
        // touching the database.
        if (this.generator.setupPreparedStatement(stmt, record)) {
            stmt.executeUpdate();
            LOGGER.log(Level.FINER, "PreparedStatement executed");
        } else {
            LOGGER.log(Level.FINER, "PreparedStatement not executed, no values set");
        }
    }
}
