package com.beltefen.iap.logging.handler;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * Provides JDBC Connections.
 * The connection is cached and provided on each successive getConnection() call.
 * As a precondition the used ResultSet and Statement objects must be closed but not the Connection itself.
 * 
 *
 */
class JdbcConnectionFactory {
	private static final Logger LOGGER = Logger.getLogger("com.ixtatia.iap.logging");
	 
	private final DataSource dataSource;
	private Connection connection;
	
	JdbcConnectionFactory(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * Returns a database connection.
	 * If a previous used connection is still open this one is returned, otherwise a new connection is opened and returned.
	 * The new connection is established by obtaining a Connection from the Datasource.
	 * 
	 * @return a database connection to the logging database
	 * @throws SQLException if we were not able to establish a database connection 
	 */
	synchronized Connection getConnection() throws SQLException {
		// A new connection is obtained only when the field is null. A cached connection is
		// returned as is until closeConnection or createNewConnection clears it.
		if(connection == null) {
			connection = dataSource.getConnection();
			LOGGER.fine("Connection obtained from DataSource");
		} else {
			LOGGER.finest("Existing connection returned");
		}
		return connection;
	}
	
	/**
	 * Calling this method closes the current connection (if open) and creates a new connection to the DB.
	 * 
	 * @return new connection to the logging DB
	 * @throws SQLException if we were not able to establish a database connection 
	 */
	synchronized Connection createNewConnection() throws SQLException {
		// Closing first leaves the field null, so getConnection always goes back to the DataSource
		// here.
		closeConnection();
		return getConnection();						
	}
	
	/**
	 * Calling this method will try to close the DB connection
	 */
	synchronized void closeConnection() {
		LOGGER.log(Level.FINER, "Trying to close connection");
		
		try {
			if(connection != null) {
				connection.close();
				LOGGER.log(Level.FINER, "Connection closed");
			}
		} catch (SQLException e) {
			LOGGER.log(Level.WARNING, "LGG1900|Failed to close connection: {0}, reason: {1}", new Object[] {connection, e});
		} finally {
			// Cleared in finally so that even a failed close makes the next getConnection obtain a
			// new connection rather than return the old one.
			connection = null;
		}
		
	}
	
}
