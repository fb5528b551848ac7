package com.evlavel.ra.sap.interaction.runtime;

import com.evlavel.eis.exception.EISException;
import com.evlavel.eis.translator.RecordTranslator;
import com.evlavel.ra.cci.ConnectionImpl;
import com.evlavel.ra.sap.connection.SAPConnection;
import com.evlavel.ra.sap.interaction.SAPRuntimeInteractionSpec;
import com.evlavel.ra.sap.util.SAPConnectionUtil;
import com.evlavel.ra.sap.util.SAPTransactionObject;
import com.evlavel.ra.spi.ManagedConnectionImpl;
import com.evlavel.util.LoggerFactory;
import com.sap.mw.jco.JCO;

import java.util.logging.Logger;

import javax.resource.cci.Connection;
import javax.resource.cci.Record;

public class SAPRuntimeInteraction {
	private final static String CLASS_NAME = "com.evlavel.ra.sap.interaction.runtime.SAPRuntimeInteraction";
	private static Logger logger = LoggerFactory.getLogger(CLASS_NAME, "sap-bundle");
	private Connection connection = null;
	
	public SAPRuntimeInteraction(Connection connection) {
		this.connection = connection;
	}
	
	/**
	 * Execute a RFC request
	 * @param iSpec - Interaction Spec object
	 * @param input - request record, translated to a JCO function
	 * @return the translated result of the function call
	 * @throws EISException
	 */
	public Record execute(SAPRuntimeInteractionSpec iSpec, Record input) throws EISException {

		logger.entering(CLASS_NAME, "execute()", new Object[]{iSpec, input});
		Record result = null;
		// The casts run before the try block, so a connection that is not a ConnectionImpl fails
		// with a ClassCastException rather than an EISException.
		ManagedConnectionImpl mcImpl = (ManagedConnectionImpl) ((ConnectionImpl) connection).getManagedConnection();
		SAPConnection sapConnection = null;
		try {
			// The translator is built and the input converted before a client is taken, so a
			// translation failure never holds a client.
			RecordTranslator translator = (RecordTranslator) Class.forName(iSpec.getTranslatorClass()).newInstance();
			translator.init(new Object[]{connection, iSpec});
			JCO.Function function = (JCO.Function) translator.toNative(input);
			
			sapConnection = SAPConnectionUtil.getConnection(connection);
			JCO.Client jcoClient = sapConnection.getJCOClient();
			
			// Align the client's trace setting with the interaction spec
			if(iSpec.isTrace() != jcoClient.getTrace()) {
				// The changed setting is not restored after the call, so it stays on the client.
				jcoClient.setTrace(iSpec.isTrace());
			}
			jcoClient.execute(function);
			/*
			 * Outside of a local or XA transaction the call is committed
			 * right away when the interaction spec asks for it.
			 */
			if(!mcImpl.isLocalTransaction() && !mcImpl.isXATransaction() && iSpec.isCommitTransaction()) {
				// The commit runs on the same client as the function and before the result is
				// translated; a failed commit throws and no result is returned.
				JCO.Function commit = SAPTransactionObject.getCommitTransactionObject(jcoClient);
				jcoClient.execute(commit);
                logger.finest("commit_called");
			}
			result = translator.toRecord(function);
		} catch (JCO.Exception je) {
			// This clause must come before the general Exception catch, which would otherwise take
			// JCO errors too. Only a system failure marks the connection broken; other JCO errors
			// leave it in use.
			if(je.getKey().equals("RFC_ERROR_SYSTEM_FAILURE")) {
				// On a system failure the managed connection is reported as broken so it gets closed
				mcImpl.fireConnectionErrorOccurredEvent();
				logger.severe("JCO Exception:" + je.getKey() + ":" + je.getGroup() + ":" + "Closing of the managed connection requested");
			}
			else {
				logger.severe("JCO Exception:" + je.getKey() + ":" + je.getGroup());
			}
			logger.throwing(CLASS_NAME, "execute", je);
			throw new EISException(je.getKey() + ":" + je.getGroup() + ":" + je.getMessage());
		} catch (Exception ee) {
			logger.throwing(CLASS_NAME, "execute", ee);
			throw new EISException(ee.getMessage());
		}
		finally {
			// The client is released only if a connection was obtained; failures before that point
			// leave nothing to release.
			if(sapConnection != null) {
				sapConnection.releaseClient();
			}
		}
		return result;
	}
}
