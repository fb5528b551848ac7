package com.evlavel.ra.spi;

import com.evlavel.eis.cci.EISResourceAdapterMetaData;
import com.evlavel.eis.factory.EISFactory;
import com.evlavel.eis.spi.EISConnectionRequestInfo;
import com.evlavel.ra.cci.ConnectionFactoryImpl;
import com.evlavel.ra.util.PasswordCredentialHelper;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Logger;

import javax.resource.ResourceException;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.ConnectionSpec;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.ResourceAdapterInternalException;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;

/**
 * The base class for ManagedConnectionFactory implementations.
 * @see javax.resource.spi.ManagedConnectionFactory
 */
public class ManagedConnectionFactoryImpl implements ManagedConnectionFactory {
	protected ConnectionRequestInfo cxRequestInfo;
	protected PrintWriter logWriter;
	protected EISResourceAdapterMetaData adapterMetaData=null;
	protected EISFactory eisFactory;
	/**
	 * Left null here. Subclasses must assign a logger before any logging method runs, or that
	 * method throws NullPointerException.
	 */
	protected Logger logger = null;

	protected ManagedConnectionFactoryImpl() {	
		cxRequestInfo = null;
		logWriter = null;
		adapterMetaData = null;
		eisFactory = null;
	}

	public Object createConnectionFactory(ConnectionManager connectionManager) throws ResourceException {
		logger.entering("ManagedConnectionFactoryImpl", "createConnectionFactory(ConnectionManager)", connectionManager);
		ConnectionFactory connectionFactory = null;
		// The factory passes its current request info, so setConnectionRequestInfo must come
		// before this call.
		connectionFactory = new ConnectionFactoryImpl(this,cxRequestInfo,connectionManager,adapterMetaData,logWriter);
		logger.exiting("ManagedConnectionFactoryImpl", "createConnectionFactory(ConnectionManager)");
		return connectionFactory;
	}

	public Object createConnectionFactory() throws ResourceException {
		// Used when no manager is supplied: it falls back to the shared ConnectionManagerImpl.
		ConnectionManager connectionManager = ConnectionManagerImpl.getInstance();
		return createConnectionFactory(connectionManager);
	}

	public ManagedConnection createManagedConnection(Subject subject,
			ConnectionRequestInfo cxRequestInfo) throws ResourceException {
	    Object[] objs = {subject,cxRequestInfo};
		logger.entering("ManagedConnectionFactoryImpl", "createManagedConnection",objs);
		ManagedConnection mc = null;
		ConnectionRequestInfo cri = null;
		// An explicit request info is used as given. Otherwise each connection gets a clone, so
		// later changes to one connection's info do not reach the factory's own. The fallback
		// requires the factory's info to be an EISConnectionRequestInfo.
		if (cxRequestInfo != null) {
			cri = cxRequestInfo;
		} else {
			cri = ((EISConnectionRequestInfo)this.cxRequestInfo).getClonedObject();
		}
		mc = new ManagedConnectionImpl(this,logWriter,eisFactory,subject,cri);
		logger.finest(mc.toString());
		logger.exiting("ManagedConnectionFactoryImpl", "createManagedConnection");
		return mc;
	}

	/**
	 * This method <code> matchManagedConnections </code> selects a pooled 
	 * connection
	 * that matches the supplied Subject and ConnectionRequestInfo. This is 
	 * used by the application server to allow an existing connection to be 
	 * reused. If security information is updated in the Subject, that 
	 * information gets reflected in the ConnectionRequestInfo also. 
	 *
	 * @param connectionSet  Iterator set of Pool Managed Connections
	 * @param subject              Object containing application credential 
	 * 								information for container to access
	 * 							  Siebel server
	 * @param connReqInfo contains information to requested connection
	 * @return the managedconnection
	 * @throws ResourceException if there is an error finding a match
	 * for connection.
	 * @see com.evlavel.ra.util.PasswordCredentialHelper
	 */
	public ManagedConnection matchManagedConnections(Set connectionSet, 
							Subject subject,
							ConnectionRequestInfo connReqInfo)
							throws ResourceException {
		ManagedConnection mc = null;
		Object objs[] = {connectionSet, subject, connReqInfo};
		logger.entering("ManagedConnectionFactoryImpl",
						"matchManagedConnections", objs);
		if(connectionSet != null ) {
			Iterator iterator = connectionSet.iterator();
			ManagedConnectionImpl mcTemp;
			if(connReqInfo == null) {
				// With no request info supplied, the factory's info is cloned. The credential
				// updates below then change the clone, not the factory.
				connReqInfo = ((EISConnectionRequestInfo)cxRequestInfo).getClonedObject();
			}
			// cSpec is read before the credentials are applied. The comparison sees them only if
			// setUserName and setPassword write into this same spec object, as
			// SiebelConnectionRequestInfo does.
			ConnectionSpec cSpec = ((EISConnectionRequestInfo)connReqInfo).
											getConnectionSpec();

			if (subject != null)
			{
				PasswordCredential credential =
					PasswordCredentialHelper.getPasswordCredential(subject, 
										null, this);
				if (!(connReqInfo instanceof EISConnectionRequestInfo))
				{
					ResourceException re = new ResourceException(
							            "ConnectionSpec not an instance " +
							            "of EISConnectionSpec");
					logger.throwing("ManagedConnectionFactoryImpl",
							"matchManagedConnection", re);
					throw re;
				}
				if (credential != null)
				{
					// A null or "ANONYMOUS" user name in the credential keeps the current user
					// name.
					if ( credential.getUserName() != null && 
						!"ANONYMOUS".equals(credential.getUserName()) ) {
						((EISConnectionRequestInfo)connReqInfo).
										setUserName(credential.getUserName());
					}
					if ( credential.getPassword() != null ) {
						((EISConnectionRequestInfo)connReqInfo).
										setPassword(new String( 
										credential.getPassword() ));
					}
				}
			}
			// The first connection whose ConnectionSpec equals cSpec wins, in the set's iteration
			// order. Every element must be a ManagedConnectionImpl, or the cast throws
			// ClassCastException.
			while(iterator.hasNext()) {
				mcTemp = (ManagedConnectionImpl)iterator.next();
				ConnectionRequestInfo cri = 
								mcTemp.getConnectionRequestInfo();
				ConnectionSpec cSpecTemp = 
						((EISConnectionRequestInfo)cri).getConnectionSpec();
				if(cSpec.equals(cSpecTemp)) {
					mc = mcTemp;
					break;
				}
			}
		}
		logger.exiting("ManagedConnectionFactoryImpl",
						"matchManagedConnections");
		// Null when the set is null or nothing matches. The caller then creates a new connection
		// if the pool has room.
		return mc;
	}

	
	/**
	 * Set the log writer for this ManagedConnectionFactory instance.
	 * @param writer PrintWriter
	 * @throws ResourceException
	 * @throws ResourceAdapterInternalException
	 */
	public void setLogWriter(PrintWriter writer)
		throws ResourceException, ResourceAdapterInternalException {
		logWriter = writer;
	}

	/**
	 * Get the log writer for this ManagedConnectionFactory instance.
	 * @return PrintWriter
	 * @throws ResourceException
	 * @throws ResourceAdapterInternalException
	 */
	public PrintWriter getLogWriter()
		throws ResourceException, ResourceAdapterInternalException {
		return logWriter;
	}

	/**
	 * Returns hash code for the object.
	 * The object hash code is the hash code of its ConnectionRequestInfo
	 */
	public int hashCode() {
		// ConnectionManagerImpl uses this value as the pool key, so factories with equal request
		// info share a pool. For SiebelConnectionRequestInfo that means the same server url.
		// Requires cxRequestInfo to be set.
		int hashcode = cxRequestInfo.hashCode();
		return hashcode;
	}

	/**
	 * Check the equality of two objects. To check 2 instances of
	 * ManagedConnectionFactory to be equal, they should have equal
	 * ConnectionRequestInfo associated with them.
	 */
	public boolean equals(Object obj) {
		boolean isEquals = false;
		if (obj != null && obj instanceof ManagedConnectionFactoryImpl) {
			ManagedConnectionFactoryImpl mcf =
							                 (ManagedConnectionFactoryImpl) obj;
			// Kept consistent with hashCode: both delegate to the request info.
			isEquals = cxRequestInfo.equals(mcf.getConnectionRequestInfo());
		}
		return isEquals;
	}

	/**
	 * Get Connection Request Information
	 * @return cxRequestInfo  ConnectionRequestInfo
	 */
	public ConnectionRequestInfo getConnectionRequestInfo() {
		return cxRequestInfo;
	}

	/**
	 * Set Connection Request Information
	 * @param cxRequestInfo Connection Request Information
	 */
	public void setConnectionRequestInfo(ConnectionRequestInfo
									     cxRequestInfo) {
		this.cxRequestInfo = cxRequestInfo;
	}

	/**
	 * Get the InitialCount of Connections per Pool.
	 * @return Integer value of InitialCount
	 */
	public Integer getInitialCount() {
		// The pool settings live in the request info. They need it set and of type
		// EISConnectionRequestInfo. A failure here is caught by ConnectionManagerImpl, which then
		// keeps -1 for the remaining settings.
		return ((EISConnectionRequestInfo)cxRequestInfo).
									getInitialCount(); 
	}
	
	/**
	 * Set the InitialCount of Connections in Pool.
	 * @param count
	 */
	public void setInitialCount(Integer count){
		((EISConnectionRequestInfo)cxRequestInfo).
									setInitialCount(count); 
	}
	
	/** Get Maximum Count of Connections in Pool.
	 *
	 * @return Integer value of Maximum Count of Connections.
	 */
	public Integer getMaximumCount() {
		return ((EISConnectionRequestInfo)cxRequestInfo).
									getMaximumCount(); 
	}

	/** Set Maximum Count of Connections in Pool
	 * @param count
	 */
	public void setMaximumCount(Integer count){
		((EISConnectionRequestInfo)cxRequestInfo).
									setMaximumCount(count); 
	}
	
	

	/** Sets the Increment Count of Connections in Pool.
	 * This value is considered to increase the number of connections 
	 * in case the available connections are exhausted.  
	 *
	 * @param count
	 */
	public void setIncrementCount(Integer count){
		((EISConnectionRequestInfo)cxRequestInfo).
									setIncrementCount(count); 
	}
	
	/** Gets Increment Count of Connections in Pool.
	 * This value is considered to increase the number of connections 
	 * in case the available connections are exhausted.
	 *
	 * @return increment count.
	 */
	public Integer getIncrementCount() {
		return ((EISConnectionRequestInfo)cxRequestInfo).
									getIncrementCount(); 
	}
	
	/** 
	 * Gets Entire Shrink Interval in minutes.
	 * @return shrink minutes
	 */
	public Integer getShrinkMinutes() {
		return ((EISConnectionRequestInfo)cxRequestInfo).
										getShrinkMinutes(); 
	}
	
	/**
	 * Sets Entire Shrink Interval in minutes.
	 * @param shrinkMinutes minutes.
	 */
	public void setShrinkMinutes(Integer shrinkMinutes) {
		((EISConnectionRequestInfo)cxRequestInfo).
										setShrinkMinutes(shrinkMinutes); 
	}
	
	/** 
	 * Gets the Shrink Count       
	 * @return number of Connections contributing to shrinking of pool size.
	 */
	public Integer getShrinkCount() {
		return ((EISConnectionRequestInfo)cxRequestInfo).
										getShrinkCount();
	}
	
	/** 
	 * Sets the Shrink Count
	 * @param shrinkCount
	 */
	public void setShrinkCount(Integer shrinkCount) {
		((EISConnectionRequestInfo)cxRequestInfo).
										setShrinkCount(shrinkCount); 
	}
	
	public static String getCVSVersion() {
		return"$Id: ManagedConnectionFactoryImpl.java,v 1.1.1.1 2007/09/01 01:53:50 devuser Exp $";
	}
}
