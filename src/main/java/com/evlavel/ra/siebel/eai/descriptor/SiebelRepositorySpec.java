/*
 * Serializable holder of the four values needed to reach the Siebel repository database, each null
 * until set.
 */
package com.evlavel.ra.siebel.eai.descriptor;

import java.io.Serializable;

/**
 * Where the Siebel repository database is: the database type (the JDBC driver class), the
 * connect string (JDBC URL), user name and password.
 */
public class SiebelRepositorySpec implements Serializable {
	private String databaseType = null;
	private String connectString = null;
	private String userName = null;
	private String password = null;

	public String getDatabaseType() {
		return databaseType;
	}

	public void setDatabaseType(String databaseType) {
		this.databaseType = databaseType;
	}

	public String getConnectString() {
		return connectString;
	}

	public void setConnectString(String connectString) {
		this.connectString = connectString;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** The password is left out. */
	public String toString() {
		// For example, type D, connect string U and user X give "D, U, UserName:X". Unset fields
		// print as null.
		return databaseType + ", " + connectString + ", UserName:" + userName;
	}
}
