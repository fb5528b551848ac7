/*
 * Logon values of an SAP connection: user, password, client and language, each null until set.
 * equals and hashCode cover all four values, the password included. Two specs therefore match only
 * when every value agrees, with null matching only null.
 */
package com.evlavel.ra.sap.cci;

import java.io.Serializable;
import java.util.Objects;

import javax.resource.cci.ConnectionSpec;

/**
 * The logon of an SAP connection. Pooled connections are matched by comparing specs, so equal
 * values make equal specs.
 */
public class SAPConnectionSpec implements ConnectionSpec, Serializable {

	private String userName = null;
	private String password = null;
	private String client = null;
	private String language = null;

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

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * Any object that is not an SAPConnectionSpec, null included, is unequal.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof SAPConnectionSpec))
			return false;
		SAPConnectionSpec spec = (SAPConnectionSpec) obj;
		return Objects.equals(userName, spec.userName) && Objects.equals(password, spec.password)
			&& Objects.equals(client, spec.client) && Objects.equals(language, spec.language);
	}

	public int hashCode() {
		// Hashes the same four values that equals compares, so equal specs always hash alike in
		// maps and sets.
		return Objects.hash(userName, password, client, language);
	}
}
