/*
 * Carries SAP connection request parameters. User name, password, client and language are kept
 * both in fields and in an SAPConnectionSpec; server and system number live only in fields.
 * Equality and hashing use just server and system number, so two requests that differ only in user
 * or client compare equal. Cloning rebuilds the object through the full constructor.
 */
package com.evlavel.ra.sap.spi;

import com.evlavel.eis.spi.EISConnectionRequestInfo;
import com.evlavel.ra.sap.cci.SAPConnectionSpec;

import java.io.Serializable;

import javax.resource.cci.ConnectionSpec;

public class SAPConnectionRequestInfo extends EISConnectionRequestInfo implements Serializable, LibraSAPConnectionRequestInfo {
	private String userName = null ;
	private String password = null ;
	private String client = null ;
	private String language = null ;

	private String server = null ;
	private String systemNumber = null ;

	private SAPConnectionSpec cSpec = null ;

	/**
	 * Always creates a spec, so the credential setters can write into it without a null check.
	 */
	public SAPConnectionRequestInfo() {
		cSpec = new SAPConnectionSpec() ;
	}

	public SAPConnectionRequestInfo(String userName, String password, String client, String language, String server, String systemNumber) {
		this() ;
		this.server = server ;
		this.systemNumber = systemNumber ;
		setUserName(userName) ;
		setPassword(password) ;
		setClient(client) ;
		setLanguage(language) ;
	}

	/**
	 * Null or empty values are ignored, which keeps the previous value in both the field and the
	 * spec. The other three credential setters follow the same rule.
	 */
	public void setUserName(String userName) {
		if ((userName != null) && !userName.equals("")) {
			this.userName = userName ;
			cSpec.setUserName(userName) ;
		}
	}

	public String getUserName() {
		return userName ;
	}

	public void setPassword(String password) {
		if ((password != null) && !password.equals("")) {
			this.password = password ;
			cSpec.setPassword(password) ;
		}
	}

	public String getPassword() {
		return password ;
	}

	public void setClient(String client) {
		if ((client != null) && !client.equals("")) {
			this.client = client ;
			cSpec.setClient(client) ;
		}
	}

	public String getClient() {
		return client ;
	}

	public void setLanguage(String language) {
		if ((language != null) && !language.equals("")) {
			this.language = language ;
			cSpec.setLanguage(language) ;
		}
	}

	public String getLanguage() {
		return language ;
	}

	/**
	 * Server and system number are stored as given, empty or null included, and never reach the
	 * spec.
	 */
	public void setServer(String server) {
		this.server = server ;
	}

	public String getServer() {
		return server ;
	}

	public void setSystemNumber(String systemNumber) {
		this.systemNumber = systemNumber ;
	}

	public String getSystemNumber() {
		return systemNumber ;
	}

	/**
	 * A spec that is not an SAPConnectionSpec fails the cast with ClassCastException. A null spec
	 * replaces the held spec but leaves the four credential fields unchanged.
	 */
	public void setConnectionSpec(ConnectionSpec cSpec) {
		this.cSpec = (SAPConnectionSpec)cSpec ;
		if (cSpec != null) {
			this.userName = ((SAPConnectionSpec)cSpec).getUserName() ;
			this.password = ((SAPConnectionSpec)cSpec).getPassword() ;
			this.client = ((SAPConnectionSpec)cSpec).getClient() ;
			this.language = ((SAPConnectionSpec)cSpec).getLanguage() ;
		}
	}

	public ConnectionSpec getConnectionSpec() {
		return cSpec ;
	}

	//	Equality is based on server and system number only, consistent with the hashCode method
	//	return value.
	public int hashCode() {
		// String concatenation turns null into "null". For example, server "host" with system
		// number "00" hashes the string "host00". Equal objects always produce equal strings,
		// which keeps hashCode consistent with equals.
		String hashCodeString = server + systemNumber ;
		return hashCodeString.hashCode() ;
	}

	public boolean equals(Object obj) {
		boolean equalFlag = false ;
		// instanceof is already false for null, so the explicit null test is redundant but
		// harmless.
		if ((obj == null) || !(obj instanceof SAPConnectionRequestInfo))
			equalFlag = false ;
		else {
			SAPConnectionRequestInfo cxRequestInfo = (SAPConnectionRequestInfo) obj ;
			if (sameValue(server, cxRequestInfo.getServer()) && sameValue(systemNumber, cxRequestInfo.getSystemNumber()))
				equalFlag = true ;
			else
				equalFlag= false ;
		}
		return equalFlag ;
	}

	/**
	 * Compares null-safely, so two null values count as the same.
	 */
	private static boolean sameValue(String first, String second) {
		return (first == null) ? (second == null) : first.equals(second) ;
	}

	public Object clone() throws CloneNotSupportedException{
		// Building through the constructor gives the copy its own new SAPConnectionSpec and
		// reapplies the non-empty rule to the credential values.
		SAPConnectionRequestInfo obj = new SAPConnectionRequestInfo(userName, password, client, language, server, systemNumber) ;
		return obj ;
	}

	public EISConnectionRequestInfo getClonedObject() {
		EISConnectionRequestInfo eisCxRequestInfo = null ;
		try {
			// This class's clone never throws CloneNotSupportedException, so the result here is
			// non-null unless a subclass overrides clone.
			eisCxRequestInfo = (EISConnectionRequestInfo) clone() ;
		}catch (CloneNotSupportedException ce) {
		}
		return eisCxRequestInfo ;
	}

	public String toString() {
		return "SAPConnectionRequestInfo(Server:"+server+ ", System No:" +systemNumber +", CSpec:("+cSpec+"))" ;
	}
}
