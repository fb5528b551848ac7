/*
 * Static JDBC helpers. getConnection loads the named driver class so that a driver which registers
 * itself on loading is known to DriverManager, then connects; close releases a connection quietly.
 */
package com.evlavel.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Opens JDBC connections by driver class name, and closes them.
 */
public class JDBCUtility {

	/**
	 * The logger is named after this class, so its warnings can be configured under that name.
	 */
	private static final String CLASS_NAME = "com.evlavel.jdbc.JDBCUtility";
	private static final Logger logger = Logger.getLogger(CLASS_NAME);

	/**
	 * Loads the driver class, then connects to the url with the user and password.
	 */
	public static Connection getConnection(String driver, String url, String user, String password)
			throws ClassNotFoundException, SQLException {
		Class.forName(driver);
		return DriverManager.getConnection(url, user, password);
	}

	/**
	 * Closes the connection, if there is one, and with it its statements and result sets. A
	 * failure to close is logged, not thrown.
	 */
	public static void close(Connection connection) {
		// A null connection is ignored, so a finally block can close without checking whether
		// opening succeeded.
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException se) {
				logger.log(Level.WARNING, "error closing the connection", se);
			}
		}
	}
}
