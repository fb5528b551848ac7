/*
 * Supplies the SAP-specific objects behind the generic EIS factory. Each getConnection call builds
 * a new SAPConnection from the request info, and each getInteractionEngine call builds a new
 * SAPInteractionEngine tied to the given connection and to this factory.
 */
package com.evlavel.ra.sap.factory;

import com.evlavel.eis.cci.InteractionEngine;
import com.evlavel.eis.connection.EISConnection;
import com.evlavel.eis.exception.EISException;
import com.evlavel.eis.factory.EISFactory;
import com.evlavel.eis.spi.EISConnectionRequestInfo;
import com.evlavel.ra.sap.connection.SAPConnection;
import com.evlavel.ra.sap.interaction.SAPInteractionEngine;

import javax.resource.cci.Connection;

public class SAPEISFactory extends EISFactory {
	
	public SAPEISFactory () {
	}

	/* (non-Javadoc)
	 * @see com.evlavel.eis.factory.EISFactory#getConnection(com.evlavel.eis.spi.EISConnectionRequestInfo)
	 */
	public EISConnection getConnection (EISConnectionRequestInfo cxRequestInfo) throws EISException {
		// No pooling or reuse happens here; a fresh connection is created on every call.
		EISConnection connection = new SAPConnection (cxRequestInfo);
		return connection;
	}

	/* (non-Javadoc)
	 * @see com.evlavel.eis.factory.EISFactory#getInteractionEngine(javax.resource.cci.Connection)
	 */
	public InteractionEngine getInteractionEngine (Connection connection) 
				throws EISException {
		InteractionEngine engine = new SAPInteractionEngine (connection, this);
		return engine;
	}

}
