package com.evlavel.ra.siebel.eai.spi;

import com.evlavel.eis.spi.EISConnectionRequestInfo;
import com.evlavel.ra.siebel.eai.cci.SiebelConnectionSpec;

import java.io.Serializable;

import javax.resource.cci.ConnectionSpec;

/**
 * SiebelConnectionRequestInfo is used for connection pooling. It is passed
 * to the ManagedConnectionFactory to get connection to Siebel Server. It holds
 * the user name, password and server url, and keeps user name and password in
 * sync with its <code>SiebelConnectionSpec</code>.
 * 
 *
 */
public class SiebelConnectionRequestInfo extends EISConnectionRequestInfo
														implements Serializable 
{
	/** The User Name to web interface server.*/
	private String userName = null;

	/** The Password to web interface server.*/
	private String password = null;
	
	/** The URL to web interface server. */
	private String serverUrl = null;

	/** The object to hold ConnectionSpec. */
	private SiebelConnectionSpec cSpec = null;

	/**
	 * Constructor to instantiate a ConnectionSpec object
	 */
	public SiebelConnectionRequestInfo()
	{
		// Every instance starts with a spec, so the setters can forward to it without a null
		// check.
		cSpec = new SiebelConnectionSpec();
	}

	/**
	 * 	Initializes the object with userName, password and serverUrl 
	 * 	and creates a ConnectionSpec object.	 	 
	 * 
 	 * @param userName User name to Siebel Server
 	 * @param password Password to Siebel Server
	 * @param serverUrl The Siebel url
	 */
	public SiebelConnectionRequestInfo(String userName, String password,
			String serverUrl)
	{
		// this() must run first so cSpec exists before the credentials are copied into it.
		this();
		this.userName = userName;
		this.password = password;
		this.serverUrl = serverUrl;
		// The spec mirrors only the user name and password. The server url is kept here alone.
		cSpec.setUserName(userName);
		cSpec.setPassword(password);
	}

	/**
	 * Set User name to web interface server
	 * @param userName The User Name to web interface server
	 */
	public void setUserName(String userName)
	{
		this.userName = userName;
		cSpec.setUserName(userName); 
	}
	
	
	/**
	 * Returns User name to web interface server
	 * @return User name to web interface server
	 */
	public String getUserName()
	{
		return userName;
	}

	
	/**
	 * Set password to web interface server
	 * @param password The password to web interface server
	 */
	public void setPassword(String password)
	{
		this.password = password;
		cSpec.setPassword(password);
	}

	
	/**
	 * Returns password to web interface server
	 * @return password to web interface server
	 */
	public String getPassword()
	{
		return password;
	}

	
	/**
	 * Sets server Url to web interface.
	 * @param serverUrl Server Url to web interface.
	 */
	public void setServerUrl(String serverUrl)
	{
		this.serverUrl = serverUrl;
	}

	
	/**
	 * Returns Server Url to web interface
	 * @return Server Url
	 */
	public String getServerUrl()
	{
		return serverUrl;
	}

	/**
	 * Set the ConnectionSpec.
	 * @param cSpec ConnectionSpec
	 */
	public void setConnectionSpec(ConnectionSpec cSpec)
	{
		// Any other ConnectionSpec type fails with ClassCastException. A null spec is stored, and
		// the current user name and password are left unchanged.
		this.cSpec = (SiebelConnectionSpec) cSpec;
		if (cSpec != null)
		{
			userName = ((SiebelConnectionSpec) cSpec).getUserName();
			password = ((SiebelConnectionSpec) cSpec).getPassword();
		}
	}

	/**
	 * Returns ConnectionSpec.
	 * @return ConnectionSpec.
	 */
	public ConnectionSpec getConnectionSpec()
	{
		return cSpec;
	}

	/**
	 * Returns hashcode for the object.
	 * This is computed based on the server url 
	 */
	public int hashCode()
	{ 		
		// Hashing and equality use only serverUrl, so requests that differ only in credentials
		// count as equal. serverUrl must be set first, or this throws NullPointerException.
		return serverUrl.hashCode();
	}

	/**
	 * Check the equality of two objects. The obj is compared to this object. 
	 * @return true if the server url of both SiebelConnectionRequestInfo objects is equal or else false. 
	 */
	public boolean equals(Object obj)
	{
		boolean equalFlag = false;
		if (obj != null && obj instanceof SiebelConnectionRequestInfo)
		{
			SiebelConnectionRequestInfo cxRequestInfo = (SiebelConnectionRequestInfo) obj;
			if(this.serverUrl.equals(cxRequestInfo.getServerUrl()))
			{
				equalFlag = true;
			}				
		}

		return equalFlag;
	}

	/**
	 * Creates a new object with the same user name, password and server url.
	 * @return SiebelConnectionRequestInfo
	 */
	public Object clone() throws CloneNotSupportedException
	{
		// Goes through the constructor, so the copy gets its own new spec holding only the user
		// name and password.
		SiebelConnectionRequestInfo obj = new SiebelConnectionRequestInfo(
				userName, password, serverUrl);
		return obj;
	}

	public EISConnectionRequestInfo getClonedObject()
	{
		EISConnectionRequestInfo eisCxRequestInfo = null;
		try
		{
			eisCxRequestInfo = (EISConnectionRequestInfo) clone();
		}
		catch (CloneNotSupportedException ce)
		{
			// clone() above never throws; null is returned in that case
		}
		// Null only if clone() throws, and the override above never does.
		return eisCxRequestInfo;
	}

	/**
	 * Returns a string form of the object.
	 */
	public String toString()
	{
		return cSpec.toString() + ", ServerUrl:" + serverUrl;
	}
}
