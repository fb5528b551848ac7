/*
 * Routes each interaction request to the SAP design-time or runtime handler, according to the
 * concrete type of the interaction spec. execute rejects a null spec, builds a fresh handler
 * around the stored connection for each call, and returns that handler's record. Entry, exit and
 * failures are logged through java.util.logging.
 */
package com.evlavel.ra.sap.interaction;

import com.evlavel.eis.cci.InteractionEngine;
import com.evlavel.eis.exception.EISException;
import com.evlavel.eis.factory.EISFactory;
import com.evlavel.ra.cci.ConnectionImpl;
import com.evlavel.ra.sap.interaction.designtime.SAPDesignTimeInteraction;
import com.evlavel.ra.sap.interaction.runtime.SAPRuntimeInteraction;

import java.util.logging.Logger;

import javax.resource.cci.Connection;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.Record;

public class SAPInteractionEngine extends InteractionEngine {
	
	private final static String CLASS_NAME = "com.evlavel.ra.sap.interaction.SAPInteractionEngine";
	private static final Logger logger = Logger.getLogger (CLASS_NAME);
	private ConnectionImpl connection = null;
	private EISFactory eisFactory = null;

	public SAPInteractionEngine (Connection connection, EISFactory eisFactory)  {
		// The cast requires the caller to pass a ConnectionImpl; any other Connection type fails
		// here with a ClassCastException rather than later in execute.
		this.connection = (ConnectionImpl) connection;
		this.eisFactory = eisFactory;
	}
		
	/**
	 * @see com.evlavel.eis.cci.InteractionEngine#execute(javax.resource.cci.InteractionSpec, javax.resource.cci.Record)
	 */
	public Record execute (InteractionSpec ixSpec, Record input)
			throws EISException {
		logger.entering (CLASS_NAME, "execute", new Object [] {ixSpec, input});
		Record result = null;
		if (ixSpec == null) {
			EISException ee = new EISException ("ispec_null");
			logger.throwing (CLASS_NAME, "execute(,)", ee);		
			throw ee;
		}
		// Is it a Design time interaction
		if (ixSpec instanceof SAPDesignTimeInteractionSpec) {
			SAPDesignTimeInteraction dtEngine = 
					new SAPDesignTimeInteraction (connection);
			result = dtEngine.execute ((SAPDesignTimeInteractionSpec) ixSpec);
		}
		// Is it a Runtime interaction
		else if (ixSpec instanceof SAPRuntimeInteractionSpec) {
			// A runtime spec with a null input record skips execution entirely, so execute returns
			// null rather than throwing.
			if (input != null) {
				SAPRuntimeInteractionSpec rtSpec = (SAPRuntimeInteractionSpec) ixSpec;
				SAPRuntimeInteraction rtEngine = 
						new SAPRuntimeInteraction (connection);
				result = rtEngine.execute (rtSpec, input);
			}
		}
		else {
			logger.severe ("InteractionSpec not an instance of SAPInteractionSpec");
			throw new EISException ("InteractionSpec not an instance of SAPInteractionSpec");
		}
		logger.exiting (CLASS_NAME, "execute");		
		return result;
	}

}
