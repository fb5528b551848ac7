/*
 * Supplies the Siebel-specific objects the EIS framework asks for: a SiebelConnection built from
 * connection request info, and a SiebelInteractionEngine bound to a CCI connection handle, with
 * this factory passed along as the engine's EISFactory.
 */
package com.evlavel.ra.siebel.eai.factory;

import com.evlavel.eis.cci.InteractionEngine;
import com.evlavel.eis.connection.EISConnection;
import com.evlavel.eis.exception.EISException;
import com.evlavel.eis.factory.EISFactory;
import com.evlavel.eis.spi.EISConnectionRequestInfo;
import com.evlavel.ra.siebel.eai.cci.SiebelInteractionEngine;
import com.evlavel.ra.siebel.eai.connection.SiebelConnection;

import javax.resource.cci.Connection;

/**
 * Creates the Siebel connections and interaction engines.
 */
public class SiebelEISFactory extends EISFactory {
	/**
	 * returns the connection object
	 * 
	 * @return EISConnection
	 */
	public EISConnection getConnection(EISConnectionRequestInfo cxRequestInfo)
			throws EISException {
		// Each call builds a fresh SiebelConnection; nothing here caches or reuses one.
		EISConnection connection = new SiebelConnection(cxRequestInfo);
		return connection;
	}

	/**
	 * returns the interaction engine
	 * 
	 * @return InteractionEngine
	 */
	public InteractionEngine getInteractionEngine(Connection connection)
			throws EISException {
		// The handle must be a ConnectionImpl, since the engine casts it; its retry settings load
		// only on the first construction.
		InteractionEngine engine = new SiebelInteractionEngine(connection,
				this);
		return engine;
	}
}
