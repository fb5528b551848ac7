package com.evlavel.ra.siebel.eai.services;

import com.evlavel.eics.descriptor.RepositoryDesc;
import com.evlavel.eics.exception.EICSException;
import com.evlavel.eics.services.EISServices;
import com.evlavel.jdbc.JDBCUtility;
import com.evlavel.ra.cci.EventInteractionSpec;
import com.evlavel.ra.siebel.eai.descriptor.SiebelRepositoryDesc;
import com.evlavel.ra.siebel.eai.descriptor.SiebelRepositorySpec;
import com.evlavel.ra.siebel.eai.schema.SiebelSchemaBuilder;
import com.evlavel.ra.siebel.eai.spi.SiebelManagedConnectionFactory;
import com.evlavel.ra.spi.ConnectionManagerImpl;

import java.sql.SQLException;
import java.util.logging.Logger;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.Interaction;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.Record;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;

import org.jdom.Document;

/**SiebelServices provides services to get the connection for underlying
 * Siebel RA, execute interactions and to retrieve
 * request and response schema of underlying Siebel.
 * 
 *
 */
public class SiebelServices extends EISServices {
	
	/** To hold class name for logging purposes */
	private static final String CLASS_NAME = "com.evlavel.ra.siebel.eai.services.SiebelServices";

	/** Logger object used for logging */
	private Logger logger = Logger.getLogger(CLASS_NAME);

	/**
	 * This method is used to get the handle to underlying
	 * Siebel Adapter for execution of further interactions.
	 * Gets the Connection Request Info and uses this 
	 * object to further create a Managed Connection Factory
	 * and Connection Manager objects. Using these objects
	 * ConnectionFactory is retrieved which is finally used
	 * to get Connection object.
	 *  
	 * @param cRequestInfo connection request information
	 * @return Connection to execute interactions.	
	 * @throws ResourceException indicating any failures like Connection 
	 * 		   failure		    	 
	 */ 

	public Connection getConnection(ConnectionRequestInfo cRequestInfo) throws ResourceException 
	{
		// A new factory is built on every call. ConnectionManagerImpl keys its pools by the
		// factory's hashCode, not by identity, so a fresh factory can still reach an existing pool
		// when its hashCode matches.
		SiebelManagedConnectionFactory mcf = new SiebelManagedConnectionFactory();
		mcf.setConnectionRequestInfo(cRequestInfo);

		// This is the shared process-wide manager, so every call here goes through the same table
		// of pools.
		ConnectionManager conMgr = ConnectionManagerImpl.getInstance();
		ConnectionFactory cf = (ConnectionFactory)mcf.createConnectionFactory(conMgr);

		return cf.getConnection();
	}

	/**
	 * This method creates an Interaction object on the given
	 * connection and executes it with the given interaction spec
	 * and input record.
	 * 	
	 * @return Record having response
	 * @throws ResourceException indicating any failures like Connection 
	 * 		   failure 
	 */
	public Record execute(Connection connection,InteractionSpec iSpec, 
			Record input) throws ResourceException
	{
		// Each call creates a new Interaction on the caller's connection. The caller keeps
		// ownership of the connection.
		Interaction ix = connection.createInteraction();
		return ix.execute(iSpec, input);
	}

	/**
	 * This method is used to get Request Schema.
	 * It gets connnection information from given repository
	 * descriptor and connects to the configured Siebel database.
	 * If the given descriptor doesn't have the Siebel
	 * Repository spec it's not possible to get connection so a Resource
	 * Exception is thrown to notify the same. If it gets connection,
	 * it builds the Siebel Request Schema in the form of org.jdom.Document
	 *  
	 * 
	 * @return org.jdom.Document object
	 * @throws ResourceException exception while connecting to configured 
	 * 		   Siebel database.	 				
	 */
	public org.jdom.Document getRequestSchema( RepositoryDesc descriptor, 
			InteractionSpec iSpec) throws ResourceException
	{
		
		// Stays null when the descriptor is not a SiebelRepositoryDesc. In that case null is
		// returned and no exception is raised.
		org.jdom.Document schema = null;
		java.sql.Connection connection = null;

		if (descriptor instanceof SiebelRepositoryDesc)
		{
			SiebelRepositoryDesc desc = (SiebelRepositoryDesc)descriptor;
			// The descriptor's connection object must be a SiebelRepositorySpec. Any other type
			// fails with ClassCastException rather than ResourceException.
			SiebelRepositorySpec spec = (SiebelRepositorySpec)
						desc.getConnectionObject();
			if (spec == null)
			{
				ResourceException re = new ResourceException("RepositorySpec not set. Can't get request schema.");
				logger.throwing(CLASS_NAME, "getRequestSchema", re);
				throw re;
			}
			logger.finest("SiebelRepositorySpec:" + spec);
			// The database type is what gets passed as the JDBC driver argument.
			String jdbcDriver = spec.getDatabaseType();
			String connectString = spec.getConnectString();
			String userName = spec.getUserName();
			String password = spec.getPassword();

			try
			{
				connection = JDBCUtility.getConnection(jdbcDriver,
						connectString, userName, password);
				SiebelSchemaBuilder builder = new SiebelSchemaBuilder();
				schema = builder.createRequestSchema(connection, iSpec);
			}
			catch (SQLException se)
			{
				logger.throwing(CLASS_NAME, "getRequestSchema", se);
				// Only the cause's message goes into the ResourceException. The full exception is
				// recorded by logger.throwing just above.
				throw new ResourceException(se.getMessage());
			} 
			catch (ClassNotFoundException ce)
			{
				logger.throwing(CLASS_NAME, "getRequestSchema", ce);
				throw new ResourceException(ce.getMessage());
			}
			catch (EICSException ee)
			{
				logger.throwing(CLASS_NAME, "getRequestSchema", ee);
				throw new ResourceException(ee.getMessage());
			}
			finally
			{
				JDBCUtility.close(connection);
			}
		}
		return schema;
	}

	/**
	 * This method is used to get Response Schema.
	 * For event interactions the schema is built without a database
	 * connection. Otherwise it gets connnection information from given
	 * repository descriptor and connects to the configured Siebel database.
	 * If the given descriptor doesn't have the Siebel
	 * Repository spec it's not possible to get connection so a Resource
	 * Exception is thrown to notify the same. If it gets connection,
	 * it builds the Response Schema in the form of org.jdom.Document
	 *  
	 * 
	 * @return org.jdom.Document object
	 * @throws ResourceException exception while connecting to configured 
	 * 		   Siebel database.	 				
	 */
	public org.jdom.Document getResponseSchema(RepositoryDesc descriptor,
			InteractionSpec iSpec) throws ResourceException
	{
		org.jdom.Document schema = null;
		java.sql.Connection connection = null;
		SiebelSchemaBuilder builder = new SiebelSchemaBuilder();
		// Event specs are checked before the descriptor. They therefore get a schema whatever the
		// descriptor is, including null or a non-Siebel one.
		if (iSpec instanceof EventInteractionSpec) 
		{
			try
			{
				// The connection is always null on this path, so the builder gets no database
				// access for event schemas.
				schema = builder.createResponseSchema(connection, iSpec);
			} 
			catch (EICSException ee)
			{
				logger.throwing(CLASS_NAME, "getResponseSchema", ee);
				throw new ResourceException(ee.getMessage());
			}
		}
		else if (descriptor instanceof SiebelRepositoryDesc)
		{
			SiebelRepositoryDesc desc = (SiebelRepositoryDesc) descriptor;
			SiebelRepositorySpec spec = (SiebelRepositorySpec) desc
					.getConnectionObject();
			if (spec == null) 
			{
				ResourceException re = new ResourceException(
				"RepositorySpec not set. Can't get response schema.");
				logger.throwing(CLASS_NAME, "getResponseSchema", re);
				throw re;
			}
				logger.finest("SiebelRepositorySpec:" + spec);
			String jdbcDriver = spec.getDatabaseType();
			String connectString = spec.getConnectString();
			String userName = spec.getUserName();
			String password = spec.getPassword();
			try 
			{
				connection = JDBCUtility.getConnection(jdbcDriver,
						connectString, userName, password);
				schema = builder.createResponseSchema(connection, iSpec);
			} 
			catch (SQLException se)
			{
				logger.throwing(CLASS_NAME, "getResponseSchema", se);
				throw new ResourceException(se.getMessage());
			} 
			catch (ClassNotFoundException ce)
			{
				logger.throwing(CLASS_NAME, "getResponseSchema", ce);
				throw new ResourceException(ce.getMessage());
			} 
			catch (EICSException ee)
			{
				logger.throwing(CLASS_NAME, "getResponseSchema", ee);
				throw new ResourceException(ee.getMessage());
			}
			finally
			{
				JDBCUtility.close(connection);
			} 
		}	
		// Null when the spec is not an event spec and the descriptor is not a
		// SiebelRepositoryDesc.
		return schema;
	}
}
