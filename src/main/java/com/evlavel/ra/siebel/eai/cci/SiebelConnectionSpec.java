/*
 * Serializable CCI connection spec with value equality on both credential fields. equals and
 * hashCode agree, so equal specs land in the same hash bucket.
 */
package com.evlavel.ra.siebel.eai.cci;

import java.io.Serializable;
import java.util.Objects;

import javax.resource.cci.ConnectionSpec;

/**
 * User name and password of a Siebel connection. Specs with the same values are equal, so
 * pooled connections of the same user match.
 */
public class SiebelConnectionSpec implements ConnectionSpec, Serializable {
	private String userName = null;
	private String password = null;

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

	/**
	 * Two specs with both fields null are equal. Because the check uses instanceof, a subclass
	 * instance can equal a plain spec.
	 */
	public boolean equals(Object obj) {
		return obj instanceof SiebelConnectionSpec
				&& Objects.equals(userName, ((SiebelConnectionSpec) obj).userName)
				&& Objects.equals(password, ((SiebelConnectionSpec) obj).password);
	}

	public int hashCode() {
		// Uses the same two fields as equals.
		return Objects.hash(userName, password);
	}

	/** The password is left out. */
	public String toString() {
		return "UserName:" + userName;
	}
}
