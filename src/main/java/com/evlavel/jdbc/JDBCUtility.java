package com.evlavel.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Opens JDBC connections by driver class name.
 */
public class JDBCUtility {

	/**
	 * Loads the driver class, then connects to the url with the user and password.
	 */
	public static Connection getConnection(String driver, String url, String user, String password)
			throws ClassNotFoundException, SQLException {
		Class.forName(driver);
		return DriverManager.getConnection(url, user, password);
	}
}
