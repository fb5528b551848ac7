/*
 * Connects to SAP through a fresh managed connection factory and a shared connection manager, runs
 * interactions, and builds request and response schema documents. Each schema method opens its own
 * connection and builds the schema with SAPSchemaBuilder. If the spec is a runtime or event spec
 * flagged for IDoc expansion, it then runs a design-time interaction on that same connection and
 * stores the returned document on the spec. The connection is closed in a finally block. The
 * logger is transient and is reassigned by readObject after deserialization.
 */
package com.evlavel.ra.sap.services;

import com.evlavel.eics.descriptor.RepositoryDesc;
import com.evlavel.eics.services.EISServices;
import com.evlavel.ra.cci.JDOMRecord;
import com.evlavel.ra.sap.cci.SAPEventInteractionSpec;
import com.evlavel.ra.sap.interaction.SAPDesignTimeInteractionSpec;
import com.evlavel.ra.sap.interaction.SAPRuntimeInteractionSpec;
import com.evlavel.ra.sap.schema.SAPSchemaBuilder;
import com.evlavel.ra.sap.spi.SAPManagedConnectionFactory;
import com.evlavel.ra.spi.ConnectionManagerImpl;
import com.evlavel.util.ExceptionFactory;

import java.io.ObjectInputStream;
import java.util.logging.Level;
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

public class SAPServices extends EISServices {

	private static final String CLASS_NAME = "com.evlavel.ra.sap.services.SAPServices";
	/**
	 * Transient because java.util.logging.Logger is not serializable; readObject must recreate it
	 * or every later logging call fails on a null field.
	 */
	private transient Logger logger = Logger.getLogger(CLASS_NAME) ;

	public SAPServices() {
		super();
	}

	/**
	 * Each call builds a new managed connection factory carrying the request info, while the
	 * connection manager is the shared instance. createConnectionFactory returns Object under the
	 * JCA contract, hence the cast.
	 */
	public Connection getConnection(ConnectionRequestInfo cRequestInfo) throws ResourceException {
		SAPManagedConnectionFactory mcf = new SAPManagedConnectionFactory() ;
		mcf.setConnectionRequestInfo(cRequestInfo) ;
		ConnectionManager conMgr = ConnectionManagerImpl.getInstance() ;
		ConnectionFactory cf = (ConnectionFactory)
			mcf.createConnectionFactory(conMgr) ;
		return cf.getConnection() ;
	}

	/**
	 * With a null connection nothing runs and null is returned. Otherwise a new interaction is
	 * created on each call.
	 */
	public Record execute(Connection connection, InteractionSpec iSpec, Record input) throws ResourceException {
		Object[] objs = {connection, iSpec, input} ;
		logger.entering(CLASS_NAME, "execute", objs) ;
		Interaction ix ;
		Record record = null ;
		if (connection != null) {
			ix = connection.createInteraction();
			record = ix.execute(iSpec, input) ;
		}
		return record ;
	}

	/**
	 * Builds the request schema. For a runtime or event spec that asks for IDoc expansion, a
	 * second design-time interaction (REQUEST_IDOC_MODEL) runs on the same connection. Its document is
	 * stored on the caller's spec as the request IDoc model, so this call also changes the spec
	 * passed in.
	 */
	public Document getRequestSchema(RepositoryDesc descriptor, InteractionSpec iSpec) throws ResourceException {
		Document schema = null ;
		Connection connection = null ;
		try {
			// The same connection serves both the schema builder and the optional IDoc-model
			// interaction, so it must stay open until both finish. The finally block then closes
			// it.
			connection = getConnection(descriptor) ;
			SAPSchemaBuilder builder = new SAPSchemaBuilder() ;
			schema = builder.createRequestSchema(connection, iSpec) ;
			SAPDesignTimeInteractionSpec dtSpec = null ;
			if(iSpec instanceof SAPRuntimeInteractionSpec) {
				SAPRuntimeInteractionSpec rtSpec = (SAPRuntimeInteractionSpec) iSpec ;
				if (rtSpec.isSapIDocument() && rtSpec.isExpandIDocument()) {
					dtSpec = new SAPDesignTimeInteractionSpec() ;
					dtSpec.setFunction(SAPDesignTimeInteractionSpec.REQUEST_IDOC_MODEL) ;
					dtSpec.setFunctionName(rtSpec.getFunctionName()) ;
					dtSpec.setSapIDocument(true) ;
					dtSpec.setExpandIDocument(true) ;
					Interaction itx = connection.createInteraction() ;
					// The design-time interaction takes no input record. Its result must be a
					// JDOMRecord, or the cast fails and the catch below wraps the failure.
					JDOMRecord record = (JDOMRecord) itx.execute(dtSpec, null) ;
					rtSpec.setRequestIDocModel(record.getDocument()) ;
				}
			} else if (iSpec instanceof SAPEventInteractionSpec) {
				SAPEventInteractionSpec eSpec = (SAPEventInteractionSpec) iSpec ;
				if (eSpec.isSapIDocument() && eSpec.isExpandIDocument()) {
					dtSpec = new SAPDesignTimeInteractionSpec() ;
					dtSpec.setFunction(SAPDesignTimeInteractionSpec.REQUEST_IDOC_MODEL) ;
					dtSpec.setFunctionName(eSpec.getFunctionName()) ;
					dtSpec.setSapIDocument(true) ;
					dtSpec.setExpandIDocument(true) ;
					Interaction itx = connection.createInteraction() ;
					JDOMRecord record = (JDOMRecord) itx.execute(dtSpec, null) ;
					eSpec.setRequestIDocModel(record.getDocument()) ;
				}
			}
		} catch (Exception ie) {
			logger.throwing(CLASS_NAME, "getRequestSchema", ie) ;
			throw ExceptionFactory.makeResourceException(ie) ;
		} finally {
			// A close failure is logged and swallowed, so it neither replaces an exception already
			// thrown nor discards a schema already built.
			if (connection != null) {
				try {
					connection.close() ;
				} catch (ResourceException re) {
					logger.log(Level.FINE, "ResourceException closing connection", re) ;
				}
			}
		}
		return schema ;
	}

	/**
	 * Response counterpart of getRequestSchema: RESPONSE_IDOC_MODEL, and the result is stored as the
	 * response IDoc model.
	 */
	public Document getResponseSchema(RepositoryDesc descriptor, InteractionSpec iSpec) throws ResourceException {
		Document schema = null ;
		Connection connection = null ;
		try {
			connection = getConnection(descriptor) ;
			SAPSchemaBuilder builder = new SAPSchemaBuilder() ;
			schema = builder.createResponseSchema(connection, iSpec) ;
			SAPDesignTimeInteractionSpec dtSpec = null ;
			if(iSpec instanceof SAPRuntimeInteractionSpec) {
				SAPRuntimeInteractionSpec rtSpec = (SAPRuntimeInteractionSpec) iSpec ;
				if (rtSpec.isSapIDocument() && rtSpec.isExpandIDocument()) {
					dtSpec = new SAPDesignTimeInteractionSpec() ;
					dtSpec.setFunction(SAPDesignTimeInteractionSpec.RESPONSE_IDOC_MODEL) ;
					dtSpec.setFunctionName(rtSpec.getFunctionName()) ;
					dtSpec.setSapIDocument(true) ;
					dtSpec.setExpandIDocument(true) ;
					Interaction itx = connection.createInteraction() ;
					JDOMRecord record = (JDOMRecord) itx.execute(dtSpec, null) ;
					rtSpec.setResponseIDocModel(record.getDocument()) ;
				}
			} else if (iSpec instanceof SAPEventInteractionSpec) {
				SAPEventInteractionSpec eSpec = (SAPEventInteractionSpec) iSpec ;
				if (eSpec.isSapIDocument() && eSpec.isExpandIDocument()) {
					dtSpec = new SAPDesignTimeInteractionSpec() ;
					dtSpec.setFunction(SAPDesignTimeInteractionSpec.RESPONSE_IDOC_MODEL) ;
					dtSpec.setFunctionName(eSpec.getFunctionName()) ;
					dtSpec.setSapIDocument(true) ;
					dtSpec.setExpandIDocument(true) ;
					Interaction itx = connection.createInteraction() ;
					JDOMRecord record = (JDOMRecord) itx.execute(dtSpec, null) ;
					eSpec.setResponseIDocModel(record.getDocument()) ;
				}
			}
		} catch (Exception ie) {
			// Unlike the request method, this failure is logged at WARNING rather than through
			// logger.throwing.
			logger.log(Level.WARNING, "exception building schema", ie) ;
			throw ExceptionFactory.makeResourceException(ie) ;
		} finally {
			if (connection != null) {
				try {
					connection.close() ;
				} catch (ResourceException re) {
					// Close failures are logged at WARNING here, but only at FINE in
					// getRequestSchema.
					logger.log(Level.WARNING, "exception closing connection", re) ;
				}
			}
		}
		return schema ;
	}

	/**
	 * Runs on deserialization only to restore the transient logger; the class declares no other
	 * instance fields.
	 */
	private void readObject(ObjectInputStream ois) {
		logger = Logger.getLogger(CLASS_NAME) ;
	}
}
