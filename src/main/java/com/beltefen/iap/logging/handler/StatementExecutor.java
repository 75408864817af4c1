/*
 * Inserts each LogRecord with a statement built anew for that record by StatementGenerator. After
 * a first SQLException the statement is closed, a new connection is requested and the insert is
 * retried once; a further failure is logged and sent to reportError. The statement is closed in
 * the finally block whatever the outcome.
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
 * This class is responsible for generating and inserting SQL statements
 *
 */
public class StatementExecutor extends AbstractStatementExecutor {

    private static final Logger LOGGER = Logger.getLogger("com.ixtatia.iap.logging");

    private final StatementGenerator generator;

    public StatementExecutor(JdbcConnectionFactory conFactory, String schema, String table, List columns,
                             Map columnLengthMap) {
        super(conFactory, schema, table, columns, columnLengthMap);

        generator = new StatementGenerator(schema, table, columns, columnLengthMap);
    }

    public void insert(LogRecord record) {
        PreparedStatement statement = null;
        try {
            // The literal SQL text is produced only for the trace log; the statement actually
            // executed is the placeholder form built by prepareStatement.
            String sql = generator.createSQL(record);
            LOGGER.log(Level.FINER, "SQL generated: {0}", sql);

            try {
                Connection connection = this.getConnection();
                statement = generator.prepareStatement(connection, record);
                statement.executeUpdate();
                LOGGER.log(Level.FINER, "Statement successfully executed");
            } catch (SQLException e) {
                LOGGER.log(Level.FINE, "LGG2001|Caught SQLException while trying to insert LogRecord into database: {0}", new Object[]{e.getMessage(), e});
                close(statement);
                // Nulled so that, if reconnecting or preparing fails, the finally block does not
                // close the already closed statement a second time.
                statement = null;
                Connection connection = createNewConnection();
                statement = generator.prepareStatement(connection, record);
                LOGGER.log(Level.FINE, "LGG2002|Retrying to insert LogRecord into database");
                statement.executeUpdate();
            }
        } catch (SQLException e) {
            LOGGER.log(Level.WARNING, "LGG2000|Could not insert LogRecord into database, reason {0}", e);
            reportError("Could not insert LogRecord into database", e, ErrorManager.GENERIC_FAILURE);
        } finally {
            close(statement);
        }
    }
}
