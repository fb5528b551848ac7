/*
 * An abstract source of EIS-specific pieces: a physical EISConnection opened from request info,
 * and the engine that executes interactions over a given CCI connection.
 */
package com.evlavel.eis.factory;

import com.evlavel.eis.cci.InteractionEngine;
import com.evlavel.eis.connection.EISConnection;
import com.evlavel.eis.exception.EISException;
import com.evlavel.eis.spi.EISConnectionRequestInfo;

import javax.resource.cci.Connection;

/**
 * Creates the EIS specific physical connections and interaction engines.
 */
public abstract class EISFactory {

	public abstract EISConnection getConnection(EISConnectionRequestInfo cxRequestInfo)
			throws EISException;

	public abstract InteractionEngine getInteractionEngine(Connection connection)
			throws EISException;
}
